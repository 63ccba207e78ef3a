/*
 * Holds a code and its comment, both starting as empty strings rather than null, with plain
 * getters and setters.
 */
package com.zenvilio.followme.data;

public class TBCustKind {
	private String _code;
	private String _comment;
	
	public TBCustKind(){
		_code = "";
		_comment = "";
	}
	
	public String getCode(){
		return _code;
	}
	public void setCode(String code){
		this._code = code;
	}
	
	public String getComment(){
		return _comment;
	}
	public void setComment(String comment){
		this._comment = comment;
	}
}
