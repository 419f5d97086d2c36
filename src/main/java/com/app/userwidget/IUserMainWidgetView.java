package com.app.userwidget;

import com.app.controller.RequestDataCallback;
import com.app.ui.IView;

/** The host of UserMainWidget; takePicture calls back with a picked picture's file path. */
public interface IUserMainWidgetView extends IView {
	public void takePicture(RequestDataCallback<String> callback);
}
