/*
 * Plain holder of an id, display text and sort key. FyTravelThings shows the comments as choices
 * and sends the id of the one picked. All fields start null.
 */
package com.zenvilio.followme.data;

/**
 * 差旅费用类别
 */
public class FyTravelCostKind {
	private String _id;
	private String _comment;
	private String _scort;

	public String getId() {
		return _id;
	}
	public void setId(String value) {
		this._id = value;
	}
	public String getComment() {
		return _comment;
	}
	public void setComment(String value) {
		this._comment = value;
	}
	public String getScort() {
		return _scort;
	}
	public void setScort(String value) {
		this._scort = value;
	}
}
