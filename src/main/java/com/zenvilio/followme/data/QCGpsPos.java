/*
 * Carries one position fix together with cell identifiers and renders it as a single XML POS
 * element. The fix fields are satellite count, time in milliseconds, integer longitude and
 * latitude, and speed. toXmlString writes every field, while toXmlString0 writes the same fix with
 * zeros and an empty string for the cell fields. The static getCdmaCellLocation fills the object
 * returned by FDocument.Instance().getCurrentPos() from the phone's CDMA base station. Callers
 * read that object after the call, and it changes nothing on non-CDMA phones or when there is no
 * cell location.
 */
package com.zenvilio.followme.data;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QCGpsPos {
	private int _starNum;
	private long _gtime;
	private int _longitude;
	private int _latitude;
	private int _speed;
    private int _wsysid;
    private int _wnetid;
    private int _wbsid;
    private int _wbsc;
    private int _wbestpn;
    private int _wpzid;
    private String _wmcc;
    	
	/**
	 * Zeroes every number and sets wmcc to the empty string, so both XML methods can run on a
	 * fresh object.
	 */
	public QCGpsPos(){
		_starNum = 0;
		_gtime = 0;
		_longitude = 0;
		_latitude = 0;
		_speed = 0;
		    	
	    _wsysid = 0;
	    _wnetid = 0;
	    _wbsid = 0;
	    _wbsc = 0;
	    _wbestpn = 0;
	    _wpzid = 0;
	    _wmcc = "";
        };

	/**
	 * The cell fields keep the int default of 0 here; only _wmcc is set explicitly, so it is never
	 * null.
	 */
	public QCGpsPos(int starNum, long gtime, int longitude, int latitude, int speed) {
		_starNum = starNum;
		_gtime = gtime;
		_longitude = longitude;
		_latitude = latitude;
		_speed = speed;
		_wmcc = "";
	};
    
	/**
	 * Copies each field through the source's getters. Both objects then refer to the same wmcc
	 * string, and later setter calls on one do not affect the other.
	 */
	public QCGpsPos(QCGpsPos pos){
		_starNum = pos.getStarNum();
		_gtime = pos.getGTime();
		_longitude = pos.getLongitude();
		_latitude = pos.getLatitude();
		_speed = pos.getSpeed();
		    	
	    _wsysid = pos.getWsysid();
	    _wnetid = pos.getWnetid();
	    _wbsid = pos.getWbsid();
	    _wbsc = pos.getWbsc();
	    _wbestpn = pos.getWbestpn();
	    _wpzid = pos.getWpzid();
	    _wmcc = pos.getWmcc();
	}
	
	public int getStarNum(){
		return _starNum;
	};
	public long getGTime(){
		return _gtime;
	}
	public int getLongitude(){
		return _longitude;
	}
	public int getLatitude(){
		return _latitude;
	}
	
	public void setGTime(long gtime){
		_gtime = gtime;
	}
	public void setLongitude(int longitude){
		_longitude = longitude;
	}
	public void setLatitude(int latitude){
		_latitude = latitude;
	}

	public int getSpeed() {
		return _speed;
	}
	public void setSpeed(int speed) {
		this._speed = speed;
	}

	public void setStarNum(int starNum) {
		this._starNum = starNum;
	}

	public int getWsysid() {
		return _wsysid;
	}

	public void setWsysid(int wsysid) {
		this._wsysid = wsysid;
	}

	public int getWnetid() {
		return _wnetid;
	}

	public void setWnetid(int wnetid) {
		this._wnetid = wnetid;
	}

	public int getWbsid() {
		return _wbsid;
	}

	public void setWbsid(int wbsid) {
		this._wbsid = wbsid;
	}

	public int getWbsc() {
		return _wbsc;
	}

	public void setWbsc(int wbsc) {
		this._wbsc = wbsc;
	}

	public int getWbestpn() {
		return _wbestpn;
	}

	public void setWbestpn(int wbestpn) {
		this._wbestpn = wbestpn;
	}

	public int getWpzid() {
		return _wpzid;
	}

	public void setWpzid(int wpzid) {
		this._wpzid = wpzid;
	}

	public String getWmcc() {
		return _wmcc;
	}

	public void setWmcc(String wmcc) {
		this._wmcc = wmcc;
	}  
	
	/**
	 * The time is formatted from epoch milliseconds in the device's default time zone, and dir is
	 * always written as "0". For example, retFlag 1 and 5 satellites give a tag starting with
	 * retflag="1", followed by the time and star="5". A new SimpleDateFormat is made on each call,
	 * so no formatter is shared between threads.
	 */
	public String toXmlString(int retFlag) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateTime = fmt.format(_gtime);
		String s = String.format("<POS retflag=\"%d\" time=\"%s\" star=\"%d\" lng=\"%d\" lat=\"%d\" speed=\"%d\" dir=\"0\" wsysid=\"%d\" wnetid=\"%d\" wbsid=\"%d\" wbsc=\"%d\" wbestpn=\"%d\" wpzid=\"%d\" wmcc=\"%s\" />",
				retFlag,dateTime,_starNum,_longitude,_latitude,_speed,_wsysid,_wnetid,_wbsid,_wbsc,_wbestpn,_wpzid,_wmcc);
		
	    return s;
	}
	
	// same as toXmlString, but with all cell fields zeroed
	public String toXmlString0(int retFlag) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateTime = fmt.format(_gtime);
		// The zeros and empty string are passed as literals, so the object's own cell fields are
		// left unchanged.
		String s = String.format("<POS retflag=\"%d\" time=\"%s\" star=\"%d\" lng=\"%d\" lat=\"%d\" speed=\"%d\" dir=\"0\" wsysid=\"%d\" wnetid=\"%d\" wbsid=\"%d\" wbsc=\"%d\" wbestpn=\"%d\" wpzid=\"%d\" wmcc=\"%s\" />",
				retFlag,dateTime,_starNum,_longitude,_latitude,_speed,0,0,0,0,0,0,"");
	    return s;
	}
	
	// GET cdma cell ID
	public static void getCdmaCellLocation(Context context) {
        // Writes into the shared current position rather than returning a value, so the effect is
        // seen only through FDocument.Instance().getCurrentPos().
        TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        
        int ptype = mTelephonyManager.getPhoneType();
        // Other phone types fall through and leave the current position untouched.
        if(ptype == TelephonyManager.PHONE_TYPE_CDMA) { 
            // The cast assumes a CDMA phone returns a CdmaCellLocation; without one (null) the
            // current position stays as it was.
            CdmaCellLocation clocation = (CdmaCellLocation)mTelephonyManager.getCellLocation();
            if (clocation == null) return;
        	
            // The fix is stamped with the current device time, not a time reported by the network.
            // The satellite count is set to 2 and the speed to 0.
            FDocument.Instance().getCurrentPos().setGTime(new Date().getTime());
            FDocument.Instance().getCurrentPos().setStarNum(2);
            // base station coordinates are in units of 0.25 arc-seconds
            FDocument.Instance().getCurrentPos().setLongitude((int)(clocation.getBaseStationLongitude() / 0.0144));  
            FDocument.Instance().getCurrentPos().setLatitude((int)(clocation.getBaseStationLatitude() / 0.0144));
            FDocument.Instance().getCurrentPos().setSpeed(0);
        	    	
            FDocument.Instance().getCurrentPos().setWsysid(clocation.getSystemId());
            FDocument.Instance().getCurrentPos().setWnetid(clocation.getNetworkId());
            FDocument.Instance().getCurrentPos().setWbsid(clocation.getBaseStationId());
            // These three cell fields are zeroed rather than kept from an earlier fix, because
            // this method has no source for them.
            FDocument.Instance().getCurrentPos().setWbsc(0);
            FDocument.Instance().getCurrentPos().setWbestpn(0);
            FDocument.Instance().getCurrentPos().setWpzid(0);
            // getNetworkOperator gives the network's numeric MCC plus MNC string, which fills the
            // string cell field.
            FDocument.Instance().getCurrentPos().setWmcc(mTelephonyManager.getNetworkOperator());
        
        }

	}
};
