/*
 * The upload answer: base error fields plus the avatar's review state.
 */
package com.app.model.protocol;

public class AvatarUploadResultP extends BaseProtocol {
	private int avatar_auth;

	public int getAvatar_auth() {
		return avatar_auth;
	}
}
