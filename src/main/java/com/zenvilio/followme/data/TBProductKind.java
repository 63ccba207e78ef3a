package com.zenvilio.followme.data;

/**
 * Holds one product kind as tb_productkind stores it; all fields start as empty strings.
 */
public class TBProductKind {
	private String _id;
	private String _name;
	private String _cSort;
	
	/**
	 * Setters store what they are given, so a null passed in replaces the empty default; _cSort is
	 * text too.
	 */
	public TBProductKind(){
		_id = "";
		_name = "";
		_cSort = "";
	}
	
	public String getID(){
		return _id;
	}
	public void setID(String id){
		this._id = id;
	}
	
	public String getName(){
		return _name;
	}
	public void setName(String name){
		this._name = name;
	}
	
	public String getCSort(){
		return _cSort;
	}
	public void setCSort(String cSort){
		this._cSort = cSort;
	}
}
