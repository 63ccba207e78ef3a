/*
 * Shared int constants: two dialog result codes, 0 and 1, and three DialogFrm codes, 1 to 3.
 */
package com.zenvilio.followme.data;

public class DLGConst {
	public static final int DialogResult_Cancel	= 0;
	public static final int DialogResult_Ok	  	= 1;

	public static final int DialogFrm_OldSelect	= 1;	
	public static final int DialogFrm_NewSelect	= 2;
	public static final int DialogFrm_ZEPSelect	= 3;	
}
