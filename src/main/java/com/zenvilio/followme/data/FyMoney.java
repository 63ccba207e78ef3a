/*
 * Plain holder for one cost line; its fields start null. FyTravelThings fills the cost id, comment
 * and amount, and the amount is kept as text rather than as a number.
 */
package com.zenvilio.followme.data;

/**
 * 差旅费用: 一条费用, 金额以分为单位 (1250 即 12.5元)
 */
public class FyMoney {
	private String _travelId;
	private String _costId;
	private String _comment;
	private String _num;

	public String getTravelId() {
		return _travelId;
	}
	public void setTravelId(String value) {
		this._travelId = value;
	}
	public String getCostId() {
		return _costId;
	}
	public void setCostId(String value) {
		this._costId = value;
	}
	public String getComment() {
		return _comment;
	}
	public void setComment(String value) {
		this._comment = value;
	}
	public String getNum() {
		return _num;
	}
	public void setNum(String value) {
		this._num = value;
	}
}
