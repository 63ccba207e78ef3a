package com.zenvilio.followme.data;

/**
 * Quantities and amounts are kept as decimal strings. The parse methods throw if a value is not
 * numeric.
 */
public class GoodsItem {
	private String _productID;
	private String _productName;
	private String _spec;
	private String _count="0";
	private String _price="0";
	private String _money="0";
	
	public String getProductID() {
		return _productID;
	}
	public String getProductName(){
		return _productName;
	}
	public String getSpec() {
		return _spec;
	}
	public String getCount() {
		return _count;
	}	
	public String getMoney() {
		return _money;
	}	
	public void setProductID(String value){
		_productID=value;
	}

	public void setProductName(String value){
		_productName=value;
	}
	public void setSpec(String value){
		_spec=value;
	}
	/**
	 * An empty string becomes "0" so later parsing does not fail. A null value throws.
	 */
	public void setCount(String value){
		if (value.equals("")){
			_count="0";
		}else{
			_count=value;
		}
	}
	public void setMoney(String value){
		if (value.equals("")){
			_money="0";
		}else{
			_money=value;
		}
	}
	
	public String getPrice(){
		return _price;
	}
	public void setPrice(String value){
		_price=value;
	}
	/**
	 * Works in fixed point: the price in cents times the count in tenths, scaled by 0.001. For
	 * example, 2.50 × 3 gives 250 × 30 × 0.001 = 7.5. Fractions below a cent or a tenth are
	 * truncated.
	 */
	public String getPMemory(){
		int i_price=(int)(Float.parseFloat(_price)*100);
		int i_count=(int)(Float.parseFloat(_count)*10);
		return ""+((i_price*i_count)*0.001);
	}
	
	/**
	 * The count in tenths, so "1.5" becomes 15.
	 */
	public int getIntCount(){
		return (int)(Float.parseFloat(_count)*10);
	}
	/**
	 * The money in cents, so "12.34" becomes 1234, though float rounding can truncate it to 1233.
	 */
	public int getIntMoney(){
		return (int)(Float.parseFloat(_money)*100);
	}
}
