package com.app.controller;

import com.app.model.form.UIDForm;

/**
 * Opens the app's pages; the host app implements it and hands it to AppController.init.
 */
public interface IFunctionRouter {
	public void seeMeList();
	public void conditionFriend();
	public void profileEidt();
	public void openUserAppAlbum();
	public void systemSetting();
	public void productPage();
	public void creditPage();
	public void messageMonth();
	public void vipMemberDes();
	public void bindMobilePhone();
	public void authIDCard();
	public void userDetails(UIDForm form);
	public void yuanfen();
	public void openWebView(String url);
}
