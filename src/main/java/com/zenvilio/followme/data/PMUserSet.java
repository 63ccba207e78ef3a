/*
 * Holds the tracking app's user settings in memory and moves them to and from the private
 * SharedPreferences file "FOLLOWME_CONFIG". ReadUserSet loads every field in one pass and
 * substitutes a default for each missing key. Each Save method writes one field under its own key.
 * To change a stored value, a caller calls the setter first and then the matching Save method,
 * because setters only touch memory. Scan span and track count are clamped when set, while the
 * track span is clamped only when read through its getter.
 */
package com.zenvilio.followme.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Until ReadUserSet runs, string fields are null and int fields are 0. The exceptions are the
 * travel and leave flags and the travel ID, which start as "0".
 */
public class PMUserSet {

    private String _baiduSvrURL;    	// 百度转换坐标的URL 
    private String _posSvrURL;    	 	// 定位服务器URL
    private String _updateSvrURL;      	// 程序更新包URL
    private String _photoSvrURL;    	// 图片服务器URL
    private String _spNumber;    	 	// sim accout的特服号码
    private String _adminPwd;      		// 管理员密码
    private String _simNo;      		// SIM卡号
    private int _startTime1;    	 	// 时段1 上班时间段
    private int _endTime1;    	  		// 时段1 下班时间段
    /**
     * Unlike the scan span, the return intervals have no range check. Any int passed to the setter
     * or found in storage is kept unchanged.
     */
    private int _retSpan1;    	 		// 时段1 回传间隔
    private int _startTime2;    	 	// 时段2 上班时间段
    private int _endTime2;    	  		// 时段2 下班时间段
    private int _retSpan2;    	 		// 时段2 回传间隔
    private String _factory;			// 生产厂商
    
    /**
     * Stored as an int flag. ReadUserSet defaults it to 0 when the key is missing.
     */
    private int _isRunService;			// 是否启动服务
    private int _isAllGpsPos;    	 	// 是否定位都按指定GPS模式
    /**
     * Kept within 60..600 by setScanSpan. It is 0 only on an object whose settings were never read
     * or set.
     */
    private int _scanSpan;    	 		// 轨迹扫面间隔(秒)
    private int _bWorkTrack;    	 	// 是否工作时间才扫描
    /**
     * Holds the raw value exactly as given. getTrackSpan derives the value actually used from it
     * and the scan span.
     */
    private int _trackSpan;    	 		// 轨迹回传间隔(秒) 可和扫描时间不同，当为0时，就用和扫面间隔相同
    /**
     * Kept within 10..600 by setTrackCount.
     */
    private int _trackCount;    	 	// 轨迹当存多少点时再发送
    
    /**
     * Neither distance has a range check. ReadUserSet defaults each to 1000 and stores them under
     * keys with the FME_ prefix, not FOLLOWME_.
     */
    private int _customerDistance;		// 客户的位置超出多少米时，被视为无效位置
    private int _checkPosDistance;		// 考勤的位置超出多少米时，被视为无效位置
    
    public String getPosSvrUrl() {
    	return _posSvrURL;
    }
    
    public void setPosSvrUrl(String svrUrl) {
    	_posSvrURL = svrUrl;
    }
    
    public String getUpdateSvrURL() {
    	return _updateSvrURL;
    }
    
    public void setUpdate(String updateSvrURL) {
    	_updateSvrURL = updateSvrURL;
    }
    
    public String getBaiduSvrURL() {
        return _baiduSvrURL;
    }
    
    public void setBaiduSvrURL(String value) {
        _baiduSvrURL = value;
    }
    
    public String getPhotoUrl() {
    	return _photoSvrURL;
    }
    
    public void setPhotoUrl(String photoUrl) {
    	_photoSvrURL = photoUrl;
    }
    
    public String getSpNumber() {
        return _spNumber;
    }
    
    public void setSpNumber(String spNumber) {
    	_spNumber = spNumber;
    }
    
    public int getStartTime1() {
        return _startTime1;
    }
    
    public void setStartTime1(int startTime1){
        _startTime1 = startTime1;
    }
    
    public int getEndTime1() {
        return _endTime1;
    }
    
    public void setEndTime1(int endTime1) {
    	_endTime1 = endTime1;
    }
    
    public int getRetSpan1() {
        return _retSpan1;
    }
    
    public void setRetSpan1(int retSpan1){
        _retSpan1 = retSpan1;
    }
    
    public int getStartTime2() {
        return _startTime2;
    }
    
    public void setStartTime2(int startTime2){
        _startTime2 = startTime2;
    }
    
    public int getEndTime2() {
        return _endTime2;
    }
    
    public void setEndTime2(int endTime2) {
    	_endTime2 = endTime2;
    }
    
    public int getRetSpan2() {
        return _retSpan2;
    }
    
    public void setRetSpan2(int retSpan2){
        _retSpan2 = retSpan2;
    }
    
    public String getFactory() {
    	return _factory;
    }
    
    public void setFactory(String factory){
    	_factory = factory;
    }
    
    public int getIsRunService() {
    	return _isRunService;
    }
    
    /**
     * Changes memory only. SaveIsRunService must follow for the value to survive a later
     * ReadUserSet.
     */
    public void setIsRunService(int isRun) {
    	_isRunService = isRun;
    }
    
    public int getIsAllGpsPos() {
        return _isAllGpsPos;
    }
    
    public void setIsAllGpsPos(int value) {
        _isAllGpsPos = value;
    }
    
    public int getScanSpan() {
        return _scanSpan;
    }
    
    /**
     * Clamps into 60..600: 30 becomes 60, 900 becomes 600, and 120 is kept. ReadUserSet goes
     * through this setter, so an out-of-range stored value is also clamped on load.
     */
    public void setScanSpan(int value) {
    	if(value < 60) {
    		_scanSpan = 60;
    	} else if (value > 600 ) {
    		_scanSpan = 600;
    	} else {
    		_scanSpan = value;
    	}
    }
    
    public int getBWorkTrack() {
        return _bWorkTrack;
    }
    
    public void setBWorkTrack(int value) {
    	_bWorkTrack = value;
    }
    
    /**
     * Takes the larger of the track span and the scan span, then clamps the result to 60..1200.
     * With scan 120 and track 0 the result is 120, so a zero track span falls back to the scan
     * span. Track 300 gives 300, and track 1500 gives 1200. If neither span was ever set, both are
     * 0 and the result is 60.
     */
    public int getTrackSpan() {
        
        int span = _scanSpan;
        
        // The comparison is strict, but when the two spans are equal either choice gives the same
        // value.
        if(_trackSpan > _scanSpan) {
        	span = _trackSpan;
        }
        
    	if(span < 60) {
    		span = 60;
    	} else if (span > 1200) {
    		span = 1200;
    	}
        
    	return span;
    }
    
    /**
     * Stored without clamping, so saveTrackSpan persists exactly what was passed here, not what
     * getTrackSpan returns.
     */
    public void setTrackSpan(int value) {
        _trackSpan = value;
    }
    
    public int getTrackCount() {
        return _trackCount;
    }
    
    /**
     * Clamps into 10..600: 5 becomes 10, 1000 becomes 600, and 60 is kept.
     */
    public void setTrackCount(int value) {
    	if(value < 10) {
    		_trackCount = 10;
    	} else if(value > 600) {
    		_trackCount = 600;
    	} else {
        	_trackCount = value;
    	}
    }
    
    public String getSimNo() {
        return _simNo;
    }
    
    public void setSimNo(String value) {
        _simNo = value;
    }
    
    public String getAdminPassword() {
        return _adminPwd;
    }
    
    public void setAdminPassword(String value) {
    	_adminPwd = value;
    }
    
    public int getCustomerDistance() {
    	return _customerDistance;
    }
    
    public void setCustomerDistance(int value) {
    	_customerDistance = value;
    }
    
    public int getCheckPosDistance() {
    	return _checkPosDistance;
    }
    
    public void setCheckPosDistance(int value) {
    	_checkPosDistance = value;
    }
    
    public PMUserSet( ) {
        
    }
    
    // factory
    public void SaveFactory(Context context) {
    	// Builds its own editor instead of calling SaveStringParameter, but writes to the same
    	// file and mode, so ReadUserSet sees the value under FOLLOWME_FACTORY.
    	SharedPreferences preferences = context.getSharedPreferences("FOLLOWME_CONFIG",Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
	 	editor.putString("FOLLOWME_FACTORY",_factory);
	 	// commit writes the change synchronously before returning, so a ReadUserSet right after
	 	// sees the new value.
	 	editor.commit();
    }
    
    // Photo url
    public void SavePhotoUrl(Context context) {
    	SharedPreferences preferences = context.getSharedPreferences("FOLLOWME_CONFIG",Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
	 	editor.putString("FOLLOWME_PHOTOURL",_photoSvrURL);
	 	editor.commit();
    }
    
    // update url
    public void SaveUpdateUrl(Context context) {
    	SharedPreferences preferences = context.getSharedPreferences("FOLLOWME_CONFIG",Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putString("FOLLOWME_UPDATEURL",_updateSvrURL);
    	editor.commit();
    }
    
    // is run service
    public void SaveIsRunService(Context context) {
    	SharedPreferences preferences = context.getSharedPreferences("FOLLOWME_CONFIG",Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putInt("FOLLOWME_ISRUNSERVICE",_isRunService);
    	editor.commit();
    }
    
    // is all gps pos
    public void SaveIsAllGpsPos(Context context) {
    	SharedPreferences preferences = context.getSharedPreferences("FOLLOWME_CONFIG",Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
	 	editor.putInt("FOLLOWME_ISALLGPSPOS",_isAllGpsPos);
	 	editor.commit();
    }
    
    // 扫描间隔
    public void SaveScanSpan(Context context) {
    	// Persists the already clamped field, so the stored scan span is always within 60..600
    	// once it has passed through setScanSpan.
    	SaveIntParameter(context, "FOLLOWME_SCANSPAN", _scanSpan);
    }
    
    // 是否工作时间才扫描
    public void SaveBWorkTrack(Context context) {
    	SaveIntParameter(context, "FOLLOWME_BWORKTRACK", _bWorkTrack);
    }
    
    // 轨迹记录间隔
    public void saveTrackSpan(Context context) {
    	// Writes the raw _trackSpan. Reloading it through setTrackSpan therefore gives back the
    	// same unclamped value.
    	SaveIntParameter(context, "FOLLOWME_TRACKSPAN", _trackSpan);
    }
    
    // 轨迹当存多少点后再传送
    public void SaveTrackCount(Context context) {
    	SaveIntParameter(context, "FOLLOWME_TRACKCOUNT", _trackCount);
    }
    
    public void SaveAdminPassword(Context context) {
    	SaveStringParameter(context,"FOLLOWME_ADMINPWD", _adminPwd);
    }
    
    public void SavePosSvrUrl(Context context) {
    	SaveStringParameter(context,"FOLLOWME_SVRURL", _posSvrURL);
	 }
    
    public void SaveSimNo(Context context) {
    	SaveStringParameter(context, "FOLLOWME_SIMNO",_simNo);
    }
    
    public void SaveSpNumber(Context context) {
    	SaveStringParameter(context, "FOLLOWME_SPNUMBER",_spNumber);
    }
    
    public void SaveStartTime1(Context context) {
    	SaveIntParameter(context, "FOLLOWME_STARTTIME1", _startTime1);
	 }
    
    public void SaveEndTime1(Context context) {
    	SaveIntParameter(context, "FOLLOWME_ENDTIME1", _endTime1);
	 }
    
    public void SaveRetSpan1(Context context) {
    	SaveIntParameter(context, "FOLLOWME_RETSPAN1", _retSpan1);
	 }
    
    public void SaveStartTime2(Context context) {
    	SaveIntParameter(context, "FOLLOWME_STARTTIME2", _startTime2);
	 }
    
    public void SaveEndTime2(Context context) {
    	SaveIntParameter(context, "FOLLOWME_ENDTIME2", _endTime2);
	 }
    
    public void SaveRetSpan2(Context context) {
    	SaveIntParameter(context, "FOLLOWME_RETSPAN2", _retSpan2);
	 }
    
    public void SaveCustomerDistance(Context context) {
    	// The key string must match the one in ReadUserSet exactly. Otherwise the saved value is
    	// never read back and the default 1000 is used.
    	SaveIntParameter(context,"FME_CUSTOMERDISTANCE",_customerDistance);
    }
    
    public void SaveCheckPosDistance(Context context) {
    	SaveIntParameter(context,"FME_CHECKPOSDISTANCE",_checkPosDistance);
    }
    
    // 保存一个int 型的数据
    public static void SaveIntParameter(Context context, String paraName, int value) {
    	SharedPreferences preferences = context.getSharedPreferences("FOLLOWME_CONFIG",Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putInt(paraName, value);
    	editor.commit();
    }
    
    /**
     * The string counterpart of SaveIntParameter, writing to the same private file with a
     * synchronous commit.
     */
    public static void SaveStringParameter(Context context, String paraName, String value) {
    	SharedPreferences preferences = context.getSharedPreferences("FOLLOWME_CONFIG",Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putString(paraName, value);
    	editor.commit();
    }
	 
    /**
     * Overwrites every field from storage and uses the given default when a key is absent. Any
     * unsaved setter changes made earlier on this object are lost.
     */
    public void ReadUserSet(Context context) {
    	SharedPreferences preferences = context.getSharedPreferences("FOLLOWME_CONFIG",Context.MODE_PRIVATE);
    	
    	_photoSvrURL = preferences.getString("FOLLOWME_PHOTOURL", "http://pos.example:8080/");
    	_updateSvrURL = preferences.getString("FOLLOWME_UPDATEURL", "http://update.example/apk/followme_sl.apk");
    	_baiduSvrURL = preferences.getString("FOLLOWME_BAIDUSVR", "http://api.map.baidu.com/ag/coord/convert");
    	_factory = preferences.getString("FOLLOWME_FACTORY", "vendor");
    	_isRunService = preferences.getInt("FOLLOWME_ISRUNSERVICE", 0);
    	_isAllGpsPos = preferences.getInt("FOLLOWME_ISALLGPSPOS", 1);
    	// These four values go through their setters, so scan span and track count are clamped
    	// here. The track span is clamped only later, by getTrackSpan.
    	setScanSpan(preferences.getInt("FOLLOWME_SCANSPAN", 120));
    	setTrackCount(preferences.getInt("FOLLOWME_TRACKCOUNT", 60));
    	setTrackSpan(preferences.getInt("FOLLOWME_TRACKSPAN", 120));
    	setBWorkTrack(preferences.getInt("FOLLOWME_BWORKTRACK", 0));
    	
        // Read with getString, so a value must have been stored as a string. This holds for values
        // written by SaveAdminPassword through SaveStringParameter.
        _adminPwd = preferences.getString("FOLLOWME_ADMINPWD", "ADMIN_PASSWORD_PLACEHOLDER");
	 	_simNo = preferences.getString("FOLLOWME_SIMNO", "10000000000");
	 	_customerDistance = preferences.getInt("FME_CUSTOMERDISTANCE",1000);
	 	_checkPosDistance = preferences.getInt("FME_CHECKPOSDISTANCE",1000);
	 	
    	_posSvrURL = preferences.getString("FOLLOWME_SVRURL", "http://pos.example:8080/");
    	_spNumber = preferences.getString("FOLLOWME_SPNUMBER", "100000000000");
    	// The four time-period bounds and two return intervals are read raw, with no ordering or
    	// range check between start and end.
    	_startTime1 = preferences.getInt("FOLLOWME_STARTTIME1",510);
    	_endTime1 = preferences.getInt("FOLLOWME_ENDTIME1",720);
    	_retSpan1 = preferences.getInt("FOLLOWME_RETSPAN1",600);
    	_startTime2 = preferences.getInt("FOLLOWME_STARTTIME2",810); 
    	_endTime2 = preferences.getInt("FOLLOWME_ENDTIME2",1020); 
    	_retSpan2 = preferences.getInt("FOLLOWME_RETSPAN2",600);
    	// The travel state and ID are strings, with "0" as the default for both.
    	_isBuildModel = preferences.getString("FOLLOWME_ISBUILDMODEL", "0");
    	_buildId = preferences.getString("FOLLOWME_BUILDID", "0");
    	// 请假状态与请假信息
    	_isAskForLeave = preferences.getString("FOLLOWME_ISASKFORLEAVE", "0");
    	// The leave details default to the empty string here, replacing the nulls they hold on a
    	// fresh object.
    	_aflThing = preferences.getString("FOLLOWME_AFLTHING", "");
    	_aflStartTime = preferences.getString("FOLLOWME_AFLSTARTTIME", "");
    	_aflEndTime = preferences.getString("FOLLOWME_AFLENDTIME", "");
    	_aflRemark = preferences.getString("FOLLOWME_AFLREMARK", "");
    }
    
    /**
     * Declared after the methods, but it is initialized at construction like the fields above. Its
     * comment marks "1" as the travelling state.
     */
    private String _isBuildModel = "0";	// 是否差旅状态 "1" 出差中
    private String _buildId = "0";		// 当前出差的ID, 没有时为 "0"
    
    public String getIsBuildModel() {
    	return _isBuildModel;
    }
    
    public void setIsBuildModel(String value) {
    	_isBuildModel = value;
    }
    
    public String getBuildId() {
    	return _buildId;
    }
    
    public void setBuildId(String value) {
    	_buildId = value;
    }
    
    public void SaveIsBuildModel(Context context) {
    	SaveStringParameter(context, "FOLLOWME_ISBUILDMODEL", _isBuildModel);
    }
    
    public void SaveBuildId(Context context) {
    	SaveStringParameter(context, "FOLLOWME_BUILDID", _buildId);
    }

    /**
     * The leave flag is a string. Its comment gives "1" for on leave and "0" for not; the leave
     * detail fields stay null until ReadUserSet or a setter assigns them.
     */
    private String _isAskForLeave = "0";	// 是否请假中 "1":请假中 "0":未请假
    private String _aflThing;			// 请假事由
    private String _aflStartTime;		// 请假开始时间
    private String _aflEndTime;			// 请假结束时间
    private String _aflRemark;			// 请假备注
    
    public String getIsAskForLeave() {
    	return _isAskForLeave;
    }
    
    public void setIsAskForLeave(String value) {
    	_isAskForLeave = value;
    }
    
    public String getAFLThing() {
    	return _aflThing;
    }
    
    public void setAFLThing(String value) {
    	_aflThing = value;
    }
    
    public String getAFLStartTime() {
    	return _aflStartTime;
    }
    
    public void setAFLStartTime(String value) {
    	_aflStartTime = value;
    }
    
    public String getAFLEndTime() {
    	return _aflEndTime;
    }
    
    public void setAFLEndTime(String value) {
    	_aflEndTime = value;
    }
    
    public String getAFLRemark() {
    	return _aflRemark;
    }
    
    public void setAFLRemark(String value) {
    	_aflRemark = value;
    }
    
    public void SaveIsAskForLeave(Context context) {
    	SaveStringParameter(context, "FOLLOWME_ISASKFORLEAVE", _isAskForLeave);
    }
    
    public void SaveAFLThing(Context context) {
    	SaveStringParameter(context, "FOLLOWME_AFLTHING", _aflThing);
    }
    
    public void SaveAFLStartTime(Context context) {
    	SaveStringParameter(context, "FOLLOWME_AFLSTARTTIME", _aflStartTime);
    }
    
    public void SaveAFLEndTime(Context context) {
    	SaveStringParameter(context, "FOLLOWME_AFLENDTIME", _aflEndTime);
    }
    
    public void SaveAFLRemark(Context context) {
    	SaveStringParameter(context, "FOLLOWME_AFLREMARK", _aflRemark);
    }
}
