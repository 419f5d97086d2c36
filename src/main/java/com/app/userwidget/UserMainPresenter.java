/*
 * Keeps the current user's details for the user-centre view and turns them into view calls. Data
 * comes either from the locally stored user or from a network fetch through the user controller; a
 * fetched result replaces currUser, has the user's own entries dropped from its visitor list, is
 * pushed to the view and is stored back locally. getGuestCount and getItem feed the visitor grid,
 * visiteUserDetail and showMoreGuest gate navigation on VIP status, and avatar uploads map the
 * server's review result onto the view's fail or wait callbacks.
 */
package com.app.userwidget;

import android.content.Context;
import android.content.res.Resources;

import com.app.activity.persenter.Presenter;
import com.app.controller.ControllerFactory;
import com.app.controller.IFunctionRouter;
import com.app.controller.IUserController;
import com.app.controller.RequestDataCallback;
import com.app.model.net.HttpProgress;
import com.app.model.protocol.AvatarUploadResultP;
import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.GuestB;
import com.app.ui.IView;

public class UserMainPresenter extends Presenter{
	private IUserMainView iview;
	private IUserController userController = null;
	private UserDetailP currUser;
	
	public UserMainPresenter(IUserMainView iview, Resources res){
		this.iview = iview;
		userController = ControllerFactory.getUserController();
	}
	
	public UserDetailP getCurrUser(){
		return this.currUser;
	}
	public String getSID(){
		return this.currUser.getSid();
	}
	/**
	 * Shows the locally stored user.
	 */
	public void fillWithLocalUserData() {
		currUser = userController.getCurrentLocalUser();
		iview.userDataChange(currUser);
	}
	
	public void getUserData(){
		// The spinner is shown before the request, and requestDataFinish runs on every callback
		// before the data is checked, so the spinner hides even when the response is rejected.
		iview.startRequestData();
		userController.getUserDetails("", new RequestDataCallback<UserDetailP>(){
			@Override
			public void dataCallback(UserDetailP data)
			{
				iview.requestDataFinish();
				if(checkCallbackData(data, false)){
					currUser = data;
					//过滤本人头像
					for(int index = 0; currUser.getVisitors() != null && index < currUser.getVisitors().size(); index ++){
						if(currUser.getVisitors().get(index).getUid().equals(currUser.getUid())){
							currUser.getVisitors().remove(index--);
						}
					}
					iview.userDataChange(currUser);
					userController.setCurrentLocalUser(currUser);
				}else{
					return;
				}
			}
		});
	}
	@Override
	public IView getIView() {
		return iview;
	}
	@Override
	public void onCreate(Context context) {		
	}
	@Override
	public void onDestroy() {
	}

	public void visiteUserDetail(String uid) {
		// Non-VIP users get the join-VIP dialog instead of navigation.
		if(currUser.isVip()){
			iview.toUserDetails(uid);
		}else{
			iview.showJoinVIP();
		}
	}
	
	public IFunctionRouter getFunctionRouter(){
		return getAppController().getFunctionRouter();
	}
	public void showMoreGuest() {
		if(currUser.isVip()){
			iview.toMoreGuest();
		}else{
			iview.showJoinVIP();
		}
	}

	public int howManyPeopleSeeMe() {
		// Reports the server's total_visitors count rather than the list size, and 0 when the
		// visitor list is absent.
		return currUser.getVisitors() != null?currUser.getTotal_visitors():0;
	}
	
	public boolean isMan(){
		return currUser.getSex() == 1;
	}

	/**
	 * @param avatarUrl
	 */
	public void uploadAva(String avatarUrl, HttpProgress httpProgress) {
		userController.uploadAvatar(avatarUrl, new RequestDataCallback<AvatarUploadResultP>(){

			@Override
			public void dataCallback(AvatarUploadResultP result) {
				// The upload time is stamped on the local user before the result is checked, so it
				// changes even for rejected responses.
				userController.getCurrentLocalUser().setLastUploadAvatarTime(System.currentTimeMillis());
				if(checkCallbackData(result, false)){
					if(result.getError() == BaseProtocol.Error.ErrorNone.getValue()){
						// With no error, only the wait and fail review states reach the view; any
						// other avatar_auth value produces no view call here.
						if(result.getAvatar_auth() == UserDetailP.AVATAR_AUTH.AvatarWait.getValue()){
							iview.uploadAvatarWaitCheck(result.getError_reason());
						}else if(result.getAvatar_auth() == UserDetailP.AVATAR_AUTH.AvatarFail.getValue()){
							iview.uploadAvatarFail(result.getError_reason());
						}
					}else{
						//上传失败
						iview.requestDataFail(result.getError_reason());
					}
				}
			}
		}, httpProgress);
	}

	public int getGuestCount() {
		int count = 0;
		if(currUser != null && currUser.getVisitors() != null){
			count = currUser.getVisitors().size();
		}
		return count;
	}

	public boolean isVip() {
		return currUser.isVip();
	}

	public GuestB getItem(int position) {
		GuestB guest = null;
		// Returns null when there is no user, no visitor list, or position is at or past the end
		// of the list.
		if(currUser != null && currUser.getVisitors() != null && position < currUser.getVisitors().size()){
			guest = currUser.getVisitors().get(position);
		}
		return guest;
	}
}
