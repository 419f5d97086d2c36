package com.app.controller;

import android.content.Context;

public class AppController {
	private Context context;
	private IFunctionRouter functionRouter;

	/** The host hands in its Context and the router that opens its pages, before any panel starts. */
	public void init(Context context, IFunctionRouter functionRouter) {
		this.context = context.getApplicationContext();
		this.functionRouter = functionRouter;
	}

	public Context getContext() {
		return context;
	}

	public IFunctionRouter getFunctionRouter() {
		return functionRouter;
	}

	/** A local broadcast of this action reloads the user's details. */
	public String getUserDetailRefreshAction() {
		return "com.app.action.USER_DETAIL_REFRESH";
	}
}
