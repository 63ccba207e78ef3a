package com.zenvilio.followme.data;

/**
 * Holds one meeting type as WQDLMeetingType downloads it: id, text and sort order.
 */
public class FyMeetingType {
	private String _id;
	private String _comment;
	private String _scort;

	/**
	 * Every field starts as an empty string and is null only if a setter is given null.
	 */
	public FyMeetingType(){
		_id = "";
		_comment = "";
		_scort = "";
	}

	public String getId(){
		return _id;
	}
	public void setId(String id){
		this._id = id;
	}

	public String getComment(){
		return _comment;
	}
	public void setComment(String comment){
		this._comment = comment;
	}

	public String getScort(){
		return _scort;
	}
	public void setScort(String scort){
		this._scort = scort;
	}
}
