package com.app.controller;

/**
 * Gets a request's answer on the main thread; null when the server did not answer.
 */
public interface RequestDataCallback<T> {
	public void dataCallback(T data);
}
