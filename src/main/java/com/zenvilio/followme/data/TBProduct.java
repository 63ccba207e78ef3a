/*
 * Holds one product record: identifying and descriptive strings, a photo URL and six integer
 * prices, each with a plain getter and setter and no checks. There is no explicit constructor, so
 * every string starts as null and every price as 0 until set. Unlike the code-and-comment holders,
 * callers must therefore handle null strings on a product whose fields were never set.
 */
package com.zenvilio.followme.data;

public class TBProduct {
	private String _id; // ID id
    private String _name; // name
    private String _no; // no  
    private String _spec;  // spec
    private String _unit; // unit
    private String _kindID; // kindid  	
    private String _barcode; // barcode
    /**
     * Kept as an opaque string, with no parsing or allowed values enforced here.
     */
    private String _flag; // flag
    private String _photoUrl;    // 图片URL
    private String _remark; // remark
    /**
     * The six prices are plain ints with no scale or currency given here. They default to 0, so an
     * unset price cannot be told apart from a zero price.
     */
    private int _price1;
    private int _price2;
    private int _price3;
    private int _price4;
    private int _price5;
    private int _price6;
    
	public String getID(){
		return _id;
	}
	public void setID(String id) {
		this._id = id;
	}

	public String getName() {
		return _name;
	}
	public void setName(String name) {
		this._name = name;
	}

	public String getNo() {
		return _no;
	}
	public void setNo(String no) {
		this._no = no;
	}  
	
	public String getSpec() {
		return _spec;
	}
	public void setSpec(String spec) {
		this._spec = spec;
	}
	
	public String getUnit() {
		return _unit;
	}
	public void setUnit(String unit) {
		this._unit = unit;
	}
    
	public String getKindID() {
		return _kindID;
	}
	public void setKindID(String kindID) {
		this._kindID = kindID;
	}
	
    public String getBarcode() {
		return _barcode;
	}
    /**
     * Stores the barcode string as given, with no trimming or format check.
     */
    public void  setBarcode(String barcode) {
		this._barcode = barcode;
	}
	
	public String getFlag() {
		return _flag;
	}
	public void setFlag(String flag) {
		this._flag = flag;
	}

	
    public String getPhotoUrl() {
		return _photoUrl;
	}
    public void setPhotoUrl(String photoUrl) {
		this._photoUrl = photoUrl;
	}
	
    public String getRemark() {
		return _remark;
	}
    public void setRemark(String remark) {
		this._remark = remark;
	}
	
	public int getPrice1() {
		return _price1;
	}
	public void setPrice1(int price1) {
		this._price1 = price1;
	}
	
	public int getPrice2() {
		return _price2;
	}
	public void setPrice2(int price2) {
		this._price2 = price2;
	}
	
	public int getPrice3() {
		return _price3;
	}
	public void setPrice3(int price3) {
		this._price3 = price3;
	}
	
	public int getPrice4() {
		return _price4;
	}
	public void setPrice4(int price4) {
		this._price4 = price4;
	}
	
	public int getPrice5() {
		return _price5;
	}
	public void setPrice5(int price5) {
		this._price5 = price5;
	}
	
	public int getPrice6() {
		return _price6;
	}
	public void setPrice6(int price6) {
		this._price6 =price6;
	}
}
