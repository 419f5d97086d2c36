package com.app.model.protocol.bean;

/** A visitor of the user: its uid and avatar URL. */
public class GuestB {
	private String uid;
	private String avatar;

	public String getUid() {
		return uid;
	}

	public String getAvatar() {
		return avatar;
	}
}
