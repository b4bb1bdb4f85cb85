/*
 * Carries one jid's position as plain strings, with latitude and longitude left unparsed. The Gson
 * names equal the field names, so the JSON keys jid, latitude and longitude map straight onto the
 * public fields, and the empty constructor leaves all three null.
 */
package com.lannonix.unicorn.bean;

import com.google.gson.annotations.SerializedName;

public class LbsItem {
	@SerializedName("jid")
	public String jid;
	@SerializedName("latitude")
	public String latitude;
	@SerializedName("longitude")
	public String longitude;

	public LbsItem() {
		super();
	}

	public LbsItem(String jid, String latitude, String longitude) {
		super();
		this.jid = jid;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
}
