/*
 * A bean pairing a line identifier, lindId, with a display name, both plain strings.
 */
package com.zenvilio.followme.data;

public class KYScoutLine {
	
	private String lindId;
	private String name;
	
	public String getLindId() {
		return lindId;
	}
	public void setLindId(String lindId) {
		this.lindId = lindId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
