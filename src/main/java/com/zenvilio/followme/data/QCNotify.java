/*
 * Plain holder for a notice. Every field except isread starts null, and all values, times
 * included, are kept as strings with no parsing.
 */
package com.zenvilio.followme.data;

/**
 * 通知: one notice as the server sends it; a holiday notice also carries its start, end and
 * comment. isread is "0" until the notice is opened, then "1".
 */
public class QCNotify {
	/**
	 * Notice id; FyNotifyInfo finds a stored notice by comparing this value with its NOTIFYID
	 * extra.
	 */
	private String _id;
	private String _kind;
	private String _ntime;
	private String _title;
	private String _etime;
	private String _content;
	private String _urls;
	private String _startTime;
	private String _endTime;
	private String _comment;
	/**
	 * Read flag kept as text; NotifyBaseAdapter greys rows whose isread is "1", and any other
	 * value shows as unread.
	 */
	private String _isread;

	public QCNotify(){
		_isread = "0";
	}

	public String getId(){
		return _id;
	}
	public void setId(String id){
		this._id = id;
	}

	public String getKind(){
		return _kind;
	}
	public void setKind(String kind){
		this._kind = kind;
	}

	public String getNtime(){
		return _ntime;
	}
	public void setNtime(String ntime){
		this._ntime = ntime;
	}

	public String getTitle(){
		return _title;
	}
	public void setTitle(String title){
		this._title = title;
	}

	public String getEtime(){
		return _etime;
	}
	public void setEtime(String etime){
		this._etime = etime;
	}

	public String getContent(){
		return _content;
	}
	public void setContent(String content){
		this._content = content;
	}

	public String getUrls(){
		return _urls;
	}
	public void setUrls(String urls){
		this._urls = urls;
	}

	public String getStartTime(){
		return _startTime;
	}
	public void setStartTime(String startTime){
		this._startTime = startTime;
	}

	public String getEndTime(){
		return _endTime;
	}
	public void setEndTime(String endTime){
		this._endTime = endTime;
	}

	public String getComment(){
		return _comment;
	}
	public void setComment(String comment){
		this._comment = comment;
	}

	public String getIsread(){
		return _isread;
	}
	public void setIsread(String isread){
		this._isread = isread;
	}
}
