package com.app.activity.persenter;

import android.content.Context;

import com.app.controller.AppController;
import com.app.controller.ControllerFactory;
import com.app.model.protocol.BaseProtocol;
import com.app.ui.IView;

public abstract class Presenter {

	public abstract IView getIView();

	public abstract void onCreate(Context context);

	public abstract void onDestroy();

	public AppController getAppController() {
		return ControllerFactory.getAppController();
	}

	/** No data means the server did not answer: the view is told and false is returned. */
	protected boolean checkCallbackData(BaseProtocol data, boolean showError) {
		if (data == null) {
			getIView().netUnablePrompt();
			return false;
		}
		return true;
	}
}
