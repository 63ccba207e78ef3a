/*
 * Holds the data for one customer visit: ids and the customer name, arrival and leave times,
 * distance from the customer, the customer's position and the visit matter. Each field is a plain
 * getter/setter pair with no checks. The only logic is in the two time-string methods, which
 * format a millisecond timestamp as HH:mm, or return "--:--" when the time looks unset.
 */
package com.zenvilio.followme.data;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 客户拜访<br>
 */
public class CustVisit {
	// 拜访ID
	private String _vid;
	// 客户ID
	private String _customerID;
	//客户名称
	private String _customerName;
	// 到场时间
	private long _arriveTime;
	// 离场时间
	private long _leaveTime;
	//距离客户点的距离
	private int _distance;
    public String getVID() {
    	return _vid;
    }
    public void setVID(String value) {
    	this._vid = value;
    }
    public String getCustomerID() {
    	return _customerID;
    }
    public void setCustomerID(String value) {
    	this._customerID = value;
    }
    public String getCustomerName() {
    	return _customerName;
    }
    public void setCustomerName(String value) {
    	this._customerName = value;
    }
    public long getArriveTime() {
    	return _arriveTime;
    }
    public void setArriveTime(long value) {
    	this._arriveTime = value;
    }
    /**
     * 获取到访时间字符串
     * @return HH:mm格式的字符串
     */
    public String getArriveTimeStr() {
    	// Any value under 100 ms, including 0 and negatives, counts as unset, so a
    	// default-initialised visit shows "--:--" instead of the formatted epoch.
    	if(_arriveTime<100){
    		return "--:--";
    	}else{
	    	// A new formatter on each call, using the device's default time zone; a time of 09:05
	    	// local shows as "09:05".
	    	SimpleDateFormat df =new SimpleDateFormat("HH:mm");
	    	String d=df.format(new Date(_arriveTime));
	    	return d;
    	}
    }
    public long getLeaveTime() {
    	return _leaveTime;
    }
    public void setLeaveTime(long value) {
    	this._leaveTime = value;
    }
    /**
     * 获取离开时间字符串
     * @return 时间string (HH:mm)
     */
    public String getLeaveTimeStr() {
    	// Applies the same below-100 unset rule as the arrival time, so a visit that is still in
    	// progress shows "--:--".
    	if(_leaveTime<100){
    		return "--:--";
    	}else{
	    	SimpleDateFormat df =new SimpleDateFormat("HH:mm");
	    	String d=df.format(new Date(_leaveTime));
	    	return d;
    	}
    }
    
    /**
     * 获取和客户的距离（米）
     * @return 距离
     */
    public int getDistance() {
    	return _distance;
    }
    /**
     * 设置和客户的距离(米)
     * @param value 距离
     */
    public void setDistance(int value) {
    	this._distance = value;
    }
    
	//客户位置 (百万分之一度)
	private int _longitude;
	private int _latitude;
	//拜访事项
	private String _matterId;
	private String _matter;
    public int getLongitude() {
    	return _longitude;
    }
    public void setLongitude(int value) {
    	this._longitude = value;
    }
    public int getLatitude() {
    	return _latitude;
    }
    public void setLatitude(int value) {
    	this._latitude = value;
    }
    public String getMatterId() {
    	return _matterId;
    }
    public void setMatterId(String value) {
    	this._matterId = value;
    }
    public String getMatter() {
    	return _matter;
    }
    public void setMatter(String value) {
    	this._matter = value;
    }
}
