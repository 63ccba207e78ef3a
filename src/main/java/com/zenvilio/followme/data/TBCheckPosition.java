package com.zenvilio.followme.data;

/**
 * Holds one check position as tb_checkpos stores it: coordinates in millionths of a degree and
 * the distance in metres within which it counts as reached.
 */
public class TBCheckPosition {
	private String _id;
	private String _cpName;
	/**
	 * Millionths of a degree: 120500000 is 120.5. An int reaches about 2147 degrees, well beyond
	 * 180.
	 */
	private int _longitude;
	private int _latitude;
	private int _distance;
	
	/**
	 * Name and ID start empty; the coordinates and distance start at 0.
	 */
	public TBCheckPosition(){
		_id = "";
		_cpName = "";
	}
	
	public String getID(){
		return _id;
	}
	public void setID(String id){
		this._id = id;
	}
	
	public String getCPName(){
		return _cpName;
	}
	public void setCPName(String cpName){
		this._cpName = cpName;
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
	
	public int getDistance(){
		return _distance;
	}
	public void setDistance(int distance){
		this._distance = distance;
	}
}
