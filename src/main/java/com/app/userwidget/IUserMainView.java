/*
 * Declares the callbacks a user-centre screen implements on top of IUserMainWidgetView: navigation
 * to detail, album, setting, VIP, credit and verification pages, a user-data refresh hook, and the
 * two avatar-upload review outcomes.
 */
package com.app.userwidget;

import com.app.model.protocol.UserDetailP;

public interface IUserMainView extends IUserMainWidgetView{
	public void toUserDetails(String uid);
	public void toUserInfo();
	public void userDataChange(UserDetailP currUser);
	public void toAlbum();
	public void toMoreGuest();
	public void toCondition();
	public void toSetting();
	public void toAppstore();
	public void toVIP();
	public void showJoinVIP();
	public void toCredit();
	public void toMonthly();
	public void toBindMobile();
	public void toAuthIDCard();
	public void uploadAvatarFail(String msg);
	public void uploadAvatarWaitCheck(String msg);
}
