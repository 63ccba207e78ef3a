/*
 * Plain holder for a set of integer cell identifiers and one string, each with its own getter and
 * setter and no validation.
 */
package com.zenvilio.followme.data;

public class QCCellID {
	private int wsysid;
	private int wnetid;
    private int wbsid;
    private int wbsc;
    private int wbestpn;
    private int wpzid;
    private String wmcc;
    
    /**
     * Sets each field explicitly, so wmcc is the empty string rather than null on a new object.
     * That lets callers format it without a null check.
     */
    public QCCellID() {
    	wsysid = 0;
	    wnetid = 0;
	    wbsid = 0;
	    wbsc = 0;
	    wbestpn = 0;
	    wpzid = 0;
	    wmcc = "";
    }
    
    public int getWsysid() {
		return wsysid;
	}
    
	public void setWsysid(int wsysid) {
		this.wsysid = wsysid;
	}
	
	public int getWnetid() {
		return wnetid;
	}
	
	public void setWnetid(int wnetid) {
		this.wnetid = wnetid;
	}
	
	public int getWbsid() {
		return wbsid;
	}
	
	public void setWbsid(int wbsid) {
		this.wbsid = wbsid;
	}
	
	public int getWbsc() {
		return wbsc;
	}
	
	public void setWbsc(int wbsc) {
		this.wbsc = wbsc;
	}
	
	public int getWbestpn() {
		return wbestpn;
	}
	
	public void setWbestpn(int wbestpn) {
		this.wbestpn = wbestpn;
	}
	
	public int getWpzid() {
		return wpzid;
	}
	
	public void setWpzid(int wpzid) {
		this.wpzid = wpzid;
	}
	
	public String getWmcc() {
		return wmcc;
	}
	
	public void setWmcc(String wmcc) {
		this.wmcc = wmcc;
	}
}
