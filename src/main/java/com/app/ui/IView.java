package com.app.ui;

/**
 * Host-level calls a presenter makes on its view: network state, request progress and toasts.
 */
public interface IView {
	public void netUnable();
	public void netUnablePrompt();
	public void requestDataFail(String msg);
	public void requestDataFinish();
	public void startRequestData();
	public void showToast(String msg);
}
