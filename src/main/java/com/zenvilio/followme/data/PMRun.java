/*
 * Holds runtime values that live only in memory; nothing here writes them to preferences.
 * FDocument.ReadConfig sets the IMSI, the IMEI and the init flag.
 */
package com.zenvilio.followme.data;

public class PMRun {
	//GPS状态
	private String _gpsState;

	
	//是否已经初始化
	private boolean _isInit;
	//终端号码的IMSI
	private String _imsi;
	//终端IMEI
	private String _imei;
	//上次网络发送时间
	private long _lastSendTime;
	//状态点上报时间间隔
	private int _retSpan;
	//上报数量
	private int _retCount;

	/**
	 * Strings start empty and numbers start at 0, so the getters return non-null values until a
	 * setter stores null, as setIMSI may when TelephonyManager has no IMSI.
	 */
	public PMRun (){
		_gpsState="";
		_imsi="";
		_imei="";
		_isInit=false;
		_retSpan=0;
		_retCount=0;
		_lastSendTime=0;
	}
	
	public String getIMSI() {
		return _imsi;
	}
	public void setIMSI(String imsi){
		_imsi=imsi;
	}
	public String getIMEI(){
		return _imei;
	}
	public void setIMEI(String imei){
		_imei=imei;
	}

	public int getRetSpan() {
		return _retSpan;
	}
	public void setRetSpan(int retSpan) {
		this._retSpan = retSpan;
	}
	public int getRetCount() {
		return _retCount;
	}
	public void setRetCount(int retCount) {
		this._retCount = retCount;
	}
	public String getGpsState() {
		return _gpsState;
	}
	public void setGpsState(String state) {
		this._gpsState = state;
	}
	public long getLastSendTime(){
		return _lastSendTime;
	}
	public void setLastSendTime(long sendTime){
		_lastSendTime=sendTime;
	}

	/**
	 * Becomes true at the end of FDocument.ReadConfig.
	 */
	public boolean getIsInit(){
		return _isInit;
	}
	public void setIsInit(boolean b){
		_isInit=b;
	}
}
