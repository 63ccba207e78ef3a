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
	 * example, 2.50 × 3 gives 250 × 30 × 0.001 = 7.5. The price is rounded to the cent, since a
	 * float like 1.05 × 100 falls just short of 105; fractions below a tenth of the count are
	 * truncated.
	 */
	public String getPriceTimesCount(){
		int i_price=Math.round(Float.parseFloat(_price)*100);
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
	 * The money rounded to cents, so "10.15" becomes 1015 although the float product is 1014.99.
	 */
	public int getIntMoney(){
		return Math.round(Float.parseFloat(_money)*100);
	}
}
