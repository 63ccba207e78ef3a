/*
 * Keeps the app's in-memory state in one instance built when the class loads: run parameters, user
 * settings, photo settings, the current position, lookup and customer lists, and values that
 * screens hand to each other, such as the customer being edited or a captured bitmap. ReadConfig
 * fills the parameter objects from the phone and from preferences, and the two Read...FromDB
 * methods reload lists through DBHelper. Getters return the fields themselves, so a change made by
 * one caller is seen by all. The DB loaders refill the same list objects, while the set... methods
 * put new ones in their place.
 */
package com.zenvilio.followme.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FDocument {	
	/**
	 * Built when the class loads, so Instance never returns null and every caller shares this one
	 * object.
	 */
	private static FDocument _instance=new FDocument();
	//参数类
	private PMRun _runParam;	
	private PMUserSet _userSet;	
	private PMPhoto _photoParam;
	//系统变量
	private QCGpsPos _currentPos;
	
	private List<TBCustKind> _kindList;
	private List<TBCustGrade> _gradeList;
	private List<TBCustomer> _custList;
	private List<TBProduct> _productList;
	private List<TBProductKind> _productKindList;
	private List<TBCheckPosition> _checkPosList;
	private List<CustVisit> _visitList;
	
	private List<GoodsItem> _selectGoodsItemList; 
	
	private TBCustomer _editCustomer; //当前正编辑的客户
	
	//临时保存拍照传递过来的Bitmap对像
	private Bitmap bitmap;
	/**
	 * Private, so _instance is the only object. Each list made here starts empty rather than null,
	 * so lookups and loops work before anything has been loaded.
	 */
	private FDocument(){
		this._runParam=new PMRun();
		this._userSet=new PMUserSet();
		this._photoParam=new PMPhoto();
		this._currentPos=new QCGpsPos();
		this._kindList=new ArrayList<TBCustKind>();
		this._gradeList=new ArrayList<TBCustGrade>();
		this._custList=new ArrayList<TBCustomer>();
		this._productList=new ArrayList<TBProduct>();
		this._productKindList=new ArrayList<TBProductKind>();
		this._checkPosList=new ArrayList<TBCheckPosition>();
		this._visitList=new ArrayList<CustVisit>();
		this._selectGoodsItemList=new ArrayList<GoodsItem>();
	}
	public static FDocument Instance(){
		return _instance;
	}
	
	//运行参数
	public PMRun getRunParam(){
		return this._runParam;
	}
	//用户设置
	public PMUserSet getUserSet(){
		return this._userSet;
	}
	//拍照参数
	public PMPhoto getPhotoParam(){
		return this._photoParam;
	}
	//当前的位置
	public QCGpsPos getCurrentPos(){
		return this._currentPos;
	}
	//客户分类列表
	public List<TBCustKind> getKindList(){
		return this._kindList;
	}
	//客户等级列表
	public List<TBCustGrade> getGradeList(){
		return this._gradeList;
	}
	//客户列表
	public List<TBCustomer> getCustomerList() {
		return _custList;
	}
	//本方产品列表
	public List<TBProduct> getProductList(){
		return this._productList;
	}
	//本方产品型号列表
	public List<TBProductKind> getProductKindList(){
		return this._productKindList;
	}
	//考核地址
	public List<TBCheckPosition> getCheckPositionList(){
		return this._checkPosList;
	}
	//拜访点
	public List<CustVisit> getCustVisitList(){
		return this._visitList;
	}
	/**
	 * Linear scan that returns the comment of the first kind whose code equals the argument. It
	 * returns an empty string when nothing matches or the list is still empty. A kind with a null
	 * code would throw here.
	 */
	public String getKindComment(String code){
		for (TBCustKind tk:_kindList){
			if (tk.getCode().equals(code)){
				return tk.getComment();
			}
		}
		return "";
	}
	/**
	 * Same scan as getKindComment, run over the grade list, with the same empty-string result when
	 * no grade matches.
	 */
	public String getGradeComment(String code){
		for (TBCustGrade g:_gradeList){
			if (g.getCode().equals(code)){
				return g.getComment();
			}
		}
		return "";
	}
	/**
	 * TelephonyManager needs the phone-state permission for both IDs and may report null, for
	 * example an IMSI with no SIM present. The init flag is set only after the user and photo
	 * reads have returned.
	 */
	public void ReadConfig(Context context){
		//获取IMSI,IMEI号码
		TelephonyManager manager=(TelephonyManager)(context.getSystemService(Context.TELEPHONY_SERVICE)); 
		_runParam.setIMSI(manager.getSubscriberId());
		_runParam.setIMEI(manager.getDeviceId());
		//读取用户设置
		_userSet.ReadUserSet(context);
		//读取拍照参数
		_photoParam.ReadPhotoParam(context);
		
		_runParam.setIsInit(true);	
		Log.d(FConst.FOLLOWME, "Read Config Parameters");
	}
	
	/**
	 * 清除打卡记录
	 * @param context
	 */
	public void ResetConfig(Context context){
		// Only the preferences file changes; the copy held in _userSet keeps its old times until
		// ReadConfig runs again. commit writes synchronously before it returns.
		SharedPreferences config=context.getSharedPreferences(FConst.FOLLOWME_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=config.edit();
		//打卡时间1
		editor.putInt(FConst.FOLLOWME_STARTTIME1,0);
		editor.putInt(FConst.FOLLOWME_ENDTIME1,0);
		editor.putInt(FConst.FOLLOWME_RETSPAN1,0);
		//打卡时间2
		editor.putInt(FConst.FOLLOWME_STARTTIME2,0);
		editor.putInt(FConst.FOLLOWME_ENDTIME2,0);
		editor.putInt(FConst.FOLLOWME_RETSPAN2,0);
		editor.commit();
	}

	
	/*
	 * 时间格式 yyyy-M-d HH:mm:ss
	 */
	public static String TimeToString(long gtime)
	{
		
		// Builds a new formatter on each call, so no instance is shared across threads; the
		// default locale and time zone apply. The long is taken as milliseconds since the epoch.
		// Month and day are not zero-padded, while hours, minutes and seconds are.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
		String timeString=format.format(gtime);
		return timeString;
	}	
	/**
	 * 设定基站,MCC数据为0
	 */
	public void ReSetCellInfo(){
		// Changes the shared current position in place, so every holder of getCurrentPos sees the
		// cell fields become 0 and the MCC become empty.
		this.getCurrentPos().setWsysid(0);
		this.getCurrentPos().setWnetid(0);
		this.getCurrentPos().setWbsid(0);
		this.getCurrentPos().setWbsc(0);
		this.getCurrentPos().setWbestpn(0);
		this.getCurrentPos().setWpzid(0);
		this.getCurrentPos().setWmcc("");
	}
	public int ReadCustomerFromDB(Context context){
		// Rows go into a temporary list first, so _custList is cleared only after the query
		// returns. The same list object is then refilled, so references taken from getCustomerList
		// stay current. The result is the new count, which is 0 when the table is empty.
		DBHelper dbh=new DBHelper(context);
		ArrayList<TBCustomer> al=new ArrayList<TBCustomer>();
		dbh.CustomerGetAll(al);
		_custList.clear();
		for (TBCustomer cust:al){
			_custList.add(cust);
		}
		dbh.CleanUp();
		return _custList.size();		
	}
	
	public TBCustomer getEditCustomer(){
		return _editCustomer;
	}
	public void setEditCustomer(TBCustomer value){
		_editCustomer=value;
	}
	
	public List<GoodsItem> getSelectGoodsItemList(){
		return _selectGoodsItemList;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	/**
	 * Only a reference is held, so the bitmap stays in memory until it is replaced or set to null.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	/**
	 * 从数据库刷新门店地址
	 * @param context
	 */
	public void ReadTBCheckPositionFromDB(Context context){
		// Reloads the same way as ReadCustomerFromDB: it queries into a temporary list, then
		// clears the existing _checkPosList and refills it in the same order.
		DBHelper dbh=new DBHelper(context);
		List<TBCheckPosition> lt=new ArrayList<TBCheckPosition>();
		dbh.CheckPositionGet(lt);
		this._checkPosList.clear();
		for (int i=0;i<lt.size();i++){
			TBCheckPosition t=lt.get(i);
			
			_checkPosList.add(t);
		}		
		dbh.CleanUp();
	}
	private String takepicTime;
	public String getTakepicTime() {
		return takepicTime;
	}
	public void setTakepicTime(String takepicTime) {
		this.takepicTime = takepicTime;
	}
	//服务器上的版本号
	private String _version;
	public void set_version(String version) {
		this._version = version;
	}
	
	//服务器下载的通知, 接收回执发出前暂存
	private List<QCNotify> _qcNotifies = new ArrayList<QCNotify>();
	public List<QCNotify> getQcNotifies() {
		return _qcNotifies;
	}
	/**
	 * Replaces the list object, so a list fetched earlier with getQcNotifies no longer tracks this
	 * one; the other set... list methods below behave the same way.
	 */
	public void setQcNotifies(List<QCNotify> qcNotifies) {
		this._qcNotifies = qcNotifies;
	}
	//差旅费用类别
	private List<FyTravelCostKind> _fyTravelCostKinds=new ArrayList<FyTravelCostKind>();
	public List<FyTravelCostKind> getFyTravelCostKinds() {
		return _fyTravelCostKinds;
	}
	public void setFyTravelCostKinds(List<FyTravelCostKind> value) {
		this._fyTravelCostKinds = value;
	}
	//差旅历史
	private List<FyTravelItem> _fyHistoryTravelItems=new ArrayList<FyTravelItem>();
	private List<FyMoney> _fyHistoryMoneys=new ArrayList<FyMoney>();
	public void setFyHistoryTravelItems(List<FyTravelItem> value) {
		this._fyHistoryTravelItems = value;
	}
	public void setFyHistoryMoneys(List<FyMoney> value) {
		this._fyHistoryMoneys = value;
	}
	//拜访工作项及其结果项
	private List<FyWorkItem> _fyWorkItems=new ArrayList<FyWorkItem>();
	private List<FyWorkItemResult> _fyWorkItemResults=new ArrayList<FyWorkItemResult>();
	public void setFyWorkItems(List<FyWorkItem> value) {
		this._fyWorkItems = value;
	}
	public List<FyWorkItemResult> getFyWorkItemResults() {
		return _fyWorkItemResults;
	}
	public void setFyWorkItemResults(List<FyWorkItemResult> value) {
		this._fyWorkItemResults = value;
	}
	//当前选中的拜访 (离开报告)
	private CustVisit _selectVisit;
	public CustVisit getSelectVisit() {
		return _selectVisit;
	}
	public void setSelectVisit(CustVisit value) {
		this._selectVisit = value;
	}
	//请假事由(工作状态)
	private List<FyWorkState> _fyWorkStates=new ArrayList<FyWorkState>();
	public List<FyWorkState> getFyWorkStates() {
		return _fyWorkStates;
	}
	public void setFyWorkStates(List<FyWorkState> fyWorkStates) {
		this._fyWorkStates = fyWorkStates;
	}
	//会议类型
	private List<FyMeetingType> _fyMeetingTypes=new ArrayList<FyMeetingType>();
	public List<FyMeetingType> getFyMeetingTypes() {
		return _fyMeetingTypes;
	}
	public void setFyMeetingTypes(List<FyMeetingType> fyMeetingTypes) {
		this._fyMeetingTypes = fyMeetingTypes;
	}
	//服务器上的请假信息
	private FySearchAFLInfo _fySearchAFLInfo;
	public FySearchAFLInfo getFySearchAFLInfo() {
		return _fySearchAFLInfo;
	}
	public void setFySearchAFLInfo(FySearchAFLInfo fySearchAFLInfo) {
		this._fySearchAFLInfo = fySearchAFLInfo;
	}
}
