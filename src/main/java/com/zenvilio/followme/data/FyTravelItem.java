/*
 * Plain holder for one trip as the history shows it: an id, plus the departure time and place and
 * the return time and place. All values are strings and stay null until set. Nothing here parses
 * or checks them, so times keep whatever text form they were given.
 */
package com.zenvilio.followme.data;

/**
 * 差旅历史: 一次出差的开始、结束时间和地点
 */
public class FyTravelItem {
	private String _fyId;
	private String _fyStartTravelTime;
	private String _fyStartDest;
	private String _fyEndTravelTime;
	private String _fyEndDest;

	public String getFyId() {
		return _fyId;
	}
	public void setFyId(String value) {
		this._fyId = value;
	}
	public String getFyStartTravelTime() {
		return _fyStartTravelTime;
	}
	public void setFyStartTravelTime(String value) {
		this._fyStartTravelTime = value;
	}
	public String getFyStartDest() {
		return _fyStartDest;
	}
	public void setFyStartDest(String value) {
		this._fyStartDest = value;
	}
	public String getFyEndTravelTime() {
		return _fyEndTravelTime;
	}
	public void setFyEndTravelTime(String value) {
		this._fyEndTravelTime = value;
	}
	public String getFyEndDest() {
		return _fyEndDest;
	}
	public void setFyEndDest(String value) {
		this._fyEndDest = value;
	}
}
