package com.app.controller;

import com.app.model.net.HttpProgress;
import com.app.model.protocol.AvatarUploadResultP;
import com.app.model.protocol.UserDetailP;

public interface IUserController {
	/** The signed-in user, or an empty one when none was stored. */
	public UserDetailP getCurrentLocalUser();
	public void setCurrentLocalUser(UserDetailP user);
	/** An empty uid asks for the signed-in user. */
	public void getUserDetails(String uid, RequestDataCallback<UserDetailP> callback);
	public void uploadAvatar(String path, RequestDataCallback<AvatarUploadResultP> callback, HttpProgress progress);
}
