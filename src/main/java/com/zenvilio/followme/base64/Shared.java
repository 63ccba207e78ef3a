/*
 * Holds the standard Base64 alphabet and its '=' padding character, both set once when the class
 * loads.
 */
package com.zenvilio.followme.base64;

class Shared {
	
	static String chars;
	
	static char pad;
	
	static
	{
		chars="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		pad='=';
	}
}
