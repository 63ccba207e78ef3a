/*
 * Plain holder for one customer record. The empty string defaults let callers compare or join the
 * text fields without null checks, unless a setter is given null. Values are stored exactly as
 * given, with no checks in any setter.
 */
package com.zenvilio.followme.data;

/**
 * Holds one customer as tb_customer stores it; strings start empty, coordinates at 0.
 */
public class TBCustomer {
	private String _id;
	private String _name;
	private String _address;
	private String _photoUrl;
	private String _linkMan;
	private String _linkTel;
	private String _kindCode;
	private String _gradeCode;
	private int _longitude;
	private int _latitude;
	private int _isZeroFlag;
	
	/**
	 * Only the string fields are set here; the three int fields keep Java's default of 0.
	 */
	public TBCustomer(){
		_id = "";
		_name = "";
		_address = "";
		_photoUrl = "";
		_linkMan = "";
		_linkTel = "";
		_kindCode = "";
		_gradeCode = "";
	}
	
	/**
	 * Customer id as text; an empty value means no id has been set yet.
	 */
	public String getId(){
		return _id;
	}
	public void setId(String id){
		this._id = id;
	}
	
	public String getName(){
		return _name;
	}
	public void setName(String name){
		this._name = name;
	}
	
	public String getAddress(){
		return _address;
	}
	public void setAddress(String address){
		this._address = address;
	}
	
	public String getPhotoUrl(){
		return _photoUrl;
	}
	public void setPhotoUrl(String photoUrl){
		this._photoUrl = photoUrl;
	}
	
	public String getLinkMan(){
		return _linkMan;
	}
	public void setLinkMan(String linkMan){
		this._linkMan = linkMan;
	}
	
	public String getLinkTel(){
		return _linkTel;
	}
	public void setLinkTel(String linkTel){
		this._linkTel = linkTel;
	}
	
	public String getKindCode(){
		return _kindCode;
	}
	public void setKindCode(String kindCode){
		this._kindCode = kindCode;
	}
	
	public String getGradeCode(){
		return _gradeCode;
	}
	public void setGradeCode(String gradeCode){
		this._gradeCode = gradeCode;
	}
	
	public int getLongitude(){
		return _longitude;
	}
	public void setLongitude(int longitude){
		this._longitude = longitude;
	}
	
	public int getLatitude(){
		return _latitude;
	}
	public void setLatitude(int latitude){
		this._latitude = latitude;
	}
	
	public int getIsZeroFlag(){
		return _isZeroFlag;
	}
}
