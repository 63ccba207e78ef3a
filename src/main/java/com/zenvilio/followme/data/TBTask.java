/*
 * Holds one task's time, subject and content as strings. The empty constructor leaves all three
 * null until their setters are called.
 */
package com.zenvilio.followme.data;

public class TBTask {
	private String _tasktime;
	private String _subject;
	private String _content;
	
	public TBTask(){
		 
	}
	
	public String getTaskTime(){
		return _tasktime;
	}
	/**
	 * The task time is kept as text and never parsed, so any format passes through unchanged.
	 */
	public void  setTaskTime(String  time) {
		this._tasktime = time;
	}
	
	public String getSubject(){
		return _subject;
	}
	public void  setSubject(String subject) {
		this._subject = subject;
	}
	
	public void setContent(String content) {
		this._content = content;
	}
	public String getContent(){
		return _content;
	}
}
