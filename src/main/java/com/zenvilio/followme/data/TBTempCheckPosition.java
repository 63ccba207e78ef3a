package com.zenvilio.followme.data;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * A check position's name with its point converted for the map.
 */
public class TBTempCheckPosition {
	private String _name;
	private GeoPoint _point;

	/**
	 * Both fields are null until set. FyRoute sets the point only after converting it for the
	 * Baidu map.
	 */
	public String getName(){
		return _name;
	}
	public void setName(String name){
		this._name = name;
	}

	public GeoPoint getPoint(){
		return _point;
	}
	public void setPoint(GeoPoint point){
		this._point = point;
	}
}
