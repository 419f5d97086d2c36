/*
 * Plain Gson model of a user: fields are filled by name from the server's JSON or from the stored
 * copy, and only the upload time can be set. Fields missing from the JSON keep Java defaults, so a
 * missing avatar_auth reads as 0, which is none of the review states.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.GuestB;

import java.util.List;

/**
 * A user's details as the server answers them, and as the signed-in user is stored.
 */
public class UserDetailP extends BaseProtocol {
	private String sid;
	private String uid;
	private String nickname;
	private String avatar;
	private int avatar_auth;
	private int money;
	private int sex;
	private int honest;
	private boolean vip;
	private boolean monthly;
	private boolean mobile_auth_status;
	private boolean idCard_auth_status;
	private int total_visitors;
	private List<GuestB> visitors;
	/**
	 * No getter; it leaves the object only through Gson when the user is stored.
	 */
	private long lastUploadAvatarTime;

	/** Review states of the avatar; a user never reviewed has none of them. */
	public enum AVATAR_AUTH {
		/**
		 * These numbers match the avatar_auth values in the JSON; 0 matches none of them.
		 */
		AvatarSuccess(1), AvatarWait(2), AvatarFail(3);

		private final int value;

		AVATAR_AUTH(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public String getSid() {
		return sid;
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getAvatar_auth() {
		return avatar_auth;
	}

	public int getMoney() {
		return money;
	}

	public int getSex() {
		return sex;
	}

	public int getHonest() {
		return honest;
	}

	public boolean isVip() {
		return vip;
	}

	public boolean getMonthly() {
		return monthly;
	}

	public boolean getMobile_auth_status() {
		return mobile_auth_status;
	}

	public boolean getidCard_auth_status() {
		return idCard_auth_status;
	}

	public int getTotal_visitors() {
		return total_visitors;
	}

	public List<GuestB> getVisitors() {
		return visitors;
	}

	public void setLastUploadAvatarTime(long lastUploadAvatarTime) {
		this.lastUploadAvatarTime = lastUploadAvatarTime;
	}
}
