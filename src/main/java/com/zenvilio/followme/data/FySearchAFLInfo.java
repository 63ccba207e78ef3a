/*
 * Plain holder for the leave fields, each null until its setter runs. The work state id can be set
 * but not read back, while the comment, remark and start and end times all have getters.
 */
package com.zenvilio.followme.data;

/**
 * The leave that the server holds for this user, as WQQueryWorkState reads it back.
 */
public class FySearchAFLInfo {
	private String _workStateId;
	private String _stateComment;
	private String _remark;
	private String _startTime;
	private String _endTime;

	public void setWorkStateId(String workStateId){
		this._workStateId = workStateId;
	}

	public String getStateComment(){
		return _stateComment;
	}
	public void setStateComment(String stateComment){
		this._stateComment = stateComment;
	}

	public String getRemark(){
		return _remark;
	}
	public void setRemark(String remark){
		this._remark = remark;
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
}
