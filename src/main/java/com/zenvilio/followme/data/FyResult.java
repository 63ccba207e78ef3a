/*
 * Plain holder for a result item's id, text and answer value; every field starts null, and only
 * the id and the value can be read back.
 */
package com.zenvilio.followme.data;

/**
 * 离开报告中一个结果项的回答
 */
public class FyResult {
	private String _id;
	private String _comment;
	private String _value;

	public String getId() {
		return _id;
	}
	public void setId(String value) {
		this._id = value;
	}
	public void setComment(String value) {
		this._comment = value;
	}
	public String getValue() {
		return _value;
	}
	public void setValue(String value) {
		this._value = value;
	}
}
