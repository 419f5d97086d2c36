/*
 * Sends info-level messages to the Android log under the given tag.
 */
package com.app.util;

import android.util.Log;

public class MLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
