/*
 * Plain holder for one result item: workItemId ties it to its FyWorkItem, kind tells how its value
 * is to be read, and scort is the sort key. All fields are strings that start null, and kind is
 * not checked against the three listed values.
 */
package com.zenvilio.followme.data;

/**
 * 工作项的一个结果项, kind 为 BOOL / INT / STRING
 */
public class FyWorkItemResult {
	private String _workItemId;
	private String _id;
	private String _kind;
	private String _comment;
	private String _scort;

	public String getWorkItemId() {
		return _workItemId;
	}
	public void setWorkItemId(String value) {
		this._workItemId = value;
	}
	public String getId() {
		return _id;
	}
	public void setId(String value) {
		this._id = value;
	}
	public String getKind() {
		return _kind;
	}
	public void setKind(String value) {
		this._kind = value;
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
