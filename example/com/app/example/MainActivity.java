/*
 * Example host that shows the user panel as its whole screen and answers every page the panel asks
 * to open with a toast naming that page. onCreate hands this activity to AppController as both
 * Context and router before the panel exists, then wires the panel to it as its view, creates it,
 * shows it and starts a refresh. takePicture and onActivityResult make one round trip: the
 * callback is kept until the picker returns, the picked content is copied into the cache, and its
 * path is handed back.
 */
package com.app.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.app.controller.ControllerFactory;
import com.app.controller.IFunctionRouter;
import com.app.controller.RequestDataCallback;
import com.app.model.form.UIDForm;
import com.app.userwidget.IUserMainWidgetView;
import com.app.userwidget.UserMainWidget;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The shortest host of the panel: a toast for each page the app would open. */
public class MainActivity extends Activity implements IUserMainWidgetView, IFunctionRouter {
	private static final int PICK_IMAGE = 1;
	private UserMainWidget panel;
	/**
	 * Set by takePicture and read when the picker answers; only the latest request is kept, so a
	 * second takePicture before a result replaces the first callback.
	 */
	private RequestDataCallback<String> pictureCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first: UserController reads its preferences through the Context stored here,
		// and the panel's refresh needs them.
		ControllerFactory.getAppController().init(this, this);
		panel = new UserMainWidget(this);
		panel.setWidgetView(this);
		panel.onCreate();
		setContentView(panel);
		panel.refresh();
	}

	@Override
	protected void onDestroy() {
		panel.onDestroy();
		super.onDestroy();
	}

	@Override
	public void takePicture(RequestDataCallback<String> callback) {
		pictureCallback = callback;
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, a cancelled pick and a missing intent are ignored, and the kept
		// callback is then never called.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
			return;
		}
		// Every pick overwrites the same cache file, so the path handed on is always the same and
		// only the latest picture is kept.
		File copy = new File(getCacheDir(), "avatar");
		try (InputStream in = getContentResolver().openInputStream(data.getData())) {
			Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			pictureCallback.dataCallback(copy.getPath());
		} catch (Exception e) {
			// Any exception while opening or copying becomes a toast with its text, and the
			// callback is not called.
			showToast(e.toString());
		}
	}

	@Override
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void requestDataFail(String msg) {
		showToast("Request failed: " + msg);
	}

	@Override
	public void netUnable() {
		showToast("No network");
	}

	@Override
	public void netUnablePrompt() {
		showToast("The server does not answer");
	}

	/**
	 * This host shows no sign of a request starting or ending.
	 */
	@Override public void requestDataFinish() { }
	@Override public void startRequestData() { }

	/**
	 * Every page this host can open ends here as "Open " plus the page's name, which the tests
	 * read back from the latest toast.
	 */
	private void open(String page) {
		showToast("Open " + page);
	}

	@Override public void seeMeList() { open("visitors list"); }
	@Override public void conditionFriend() { open("friend search"); }
	@Override public void profileEidt() { open("profile editor"); }
	@Override public void openUserAppAlbum() { open("album"); }
	@Override public void systemSetting() { open("settings"); }
	@Override public void productPage() { open("products"); }
	@Override public void creditPage() { open("credit"); }
	@Override public void messageMonth() { open("monthly"); }
	@Override public void vipMemberDes() { open("VIP"); }
	@Override public void bindMobilePhone() { open("mobile binding"); }
	@Override public void authIDCard() { open("ID card check"); }
	@Override public void userDetails(UIDForm form) { open("user " + form.getUid()); }
	@Override public void yuanfen() { open("matches"); }
	@Override public void openWebView(String url) { open("web page " + url); }
}
