package com.app.model.protocol;

/**
 * The fields every server answer has: an error code, ErrorNone when the request worked, and a
 * message for the user.
 */
public class BaseProtocol {
	private int error;
	private String error_reason;

	public enum Error {
		ErrorNone(0);

		private final int value;

		Error(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public int getError() {
		return error;
	}

	public String getError_reason() {
		return error_reason;
	}
}
