/*
 * Holds one AppController and one UserController per process; each getter returns that same
 * instance.
 */
package com.app.controller;

public class ControllerFactory {
	private static final AppController appController = new AppController();
	private static final IUserController userController = new UserController();

	public static AppController getAppController() {
		return appController;
	}

	public static IUserController getUserController() {
		return userController;
	}
}
