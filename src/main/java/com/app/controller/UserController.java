/*
 * Keeps the signed-in user in memory, read once from default shared preferences as JSON, and runs
 * each server request on a new thread, handing the decoded answer back on the main looper. The
 * Context comes from AppController, so AppController.init must run before any method here. Each
 * request URL is the server base, the path and "&sid=" with the stored user's sid, so each path
 * carries its own "?".
 */
package com.app.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.app.model.net.HttpProgress;
import com.app.model.protocol.AvatarUploadResultP;
import com.app.model.protocol.UserDetailP;
import com.app.util.MLog;
import com.google.gson.Gson;
import com.yuanfen.user.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Talks to the app server, whose base URL is the string server_url, overridden by the app's
 * preference server_url. Each request carries the stored user's session id.
 */
public class UserController implements IUserController {
	private static final String KEY_USER = "current_user";
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Gson gson = new Gson();
	private UserDetailP currentUser;

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(ControllerFactory.getAppController().getContext());
	}

	@Override
	public UserDetailP getCurrentLocalUser() {
		// Loaded only on the first call; later calls return the cached object even if the
		// preference changes, and setCurrentLocalUser keeps both in step.
		if (currentUser == null) {
			String json = preferences().getString(KEY_USER, null);
			currentUser = json == null ? new UserDetailP() : gson.fromJson(json, UserDetailP.class);
		}
		return currentUser;
	}

	@Override
	public void setCurrentLocalUser(UserDetailP user) {
		currentUser = user;
		// apply writes in the background, but the field is already set, so reads in this process
		// see the new user at once.
		preferences().edit().putString(KEY_USER, gson.toJson(user)).apply();
	}

	@Override
	public void getUserDetails(String uid, RequestDataCallback<UserDetailP> callback) {
		request("/user/details?uid=" + Uri.encode(uid), null, UserDetailP.class, callback, null);
	}

	@Override
	public void uploadAvatar(String path, RequestDataCallback<AvatarUploadResultP> callback, HttpProgress progress) {
		request("/user/avatar?", new File(path), AvatarUploadResultP.class, callback, progress);
	}

	/** Off the main thread; a body makes it a POST of the file's bytes, with progress. */
	private <T> void request(String path, final File body, final Class<T> type, final RequestDataCallback<T> callback, final HttpProgress progress) {
		Context context = ControllerFactory.getAppController().getContext();
		String base = preferences().getString("server_url", context.getString(R.string.server_url));
		// The sid is taken when the request is built; e.g. uid 7 with stored sid s1 gives base +
		// "/user/details?uid=7&sid=s1".
		final String url = base + path + "&sid=" + Uri.encode(getCurrentLocalUser().getSid());
		new Thread(() -> {
			T answer = null;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				if (body != null) {
					final int total = (int) body.length();
					connection.setDoOutput(true);
					connection.setFixedLengthStreamingMode(total);
					try (InputStream in = new FileInputStream(body); OutputStream out = connection.getOutputStream()) {
						byte[] buffer = new byte[4096];
						int written = 0;
						for (int n; (n = in.read(buffer)) > 0; ) {
							out.write(buffer, 0, n);
							// done is a fresh final copy for each chunk, so each posted call
							// reports the count at its time; e.g. a 10000-byte file read in full
							// chunks reports 4096, 8192, then 10000 of 10000.
							final int done = written += n;
							mainHandler.post(() -> progress.onProgress(done, total, true));
						}
					}
				}
				// An error status, a failed connection or JSON Gson cannot read all land in the
				// catch and leave answer null.
				try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
					answer = gson.fromJson(reader, type);
				}
			} catch (Exception e) {
				MLog.i("UserController", url + ": " + e);
			}
			final T result = answer;
			// The callback always runs on the main looper, with null on any failure, which
			// Presenter.checkCallbackData treats as the server not answering.
			mainHandler.post(() -> callback.dataCallback(result));
		}).start();
	}
}
