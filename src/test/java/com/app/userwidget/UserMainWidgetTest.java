/*
 * Drives the real example host under Robolectric against a local AppServer loaded from
 * stubs/data/users.json, and checks what the user panel shows and which page each tap opens. Each
 * test starts a fresh server and points the app at it through the server_url preference; start
 * then stores a user, builds MainActivity and waits until the first refresh has either filled the
 * nickname from the server or shown the no-answer toast. Answers arrive from background threads,
 * so the helpers keep idling the main looper in a loop instead of once.
 */
package com.app.userwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.controller.ControllerFactory;
import com.app.example.MainActivity;
import com.app.model.protocol.UserDetailP;
import com.app.stub.AppServer;
import com.google.gson.Gson;
import com.yuanfen.user.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UserMainWidgetTest {
	/**
	 * Single-quoted JSON, which Gson's fromJson accepts; with the server down this is what the
	 * panel shows, e.g. honest 3 expects the honest_3 medal and avatar_auth 2 the waiting badge.
	 */
	private static final String STORED = "{'sid':'s1','uid':'7','nickname':'Ann','money':5,'honest':3,'monthly':true,"
			+ "'idCard_auth_status':true,'avatar_auth':2,'avatar':'','total_visitors':4,'visitors':[{'uid':'8','avatar':'x'}]}";
	private AppServer server;
	private ActivityController<MainActivity> host;
	private UserMainWidget panel;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so getBaseUrl is the only way to reach it.
		server = new AppServer(new File("stubs/data/users.json"), 0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Stores the user, starts the panel as the example host does, and waits for its refresh. */
	private void start(String storedUser, boolean serverUp) {
		// The router is null here; MainActivity.onCreate calls init again with itself, so the
		// host's toasts are the router the tests see.
		ControllerFactory.getAppController().init(RuntimeEnvironment.getApplication(), null);
		// Every request reads this preference, so the app talks to this test's server.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("server_url", server.getBaseUrl()).commit();
		// Stopped before the host starts, so the first refresh gets no answer and the stored user
		// stays on screen.
		if (!serverUp) {
			server.stop();
		}
		// Saved before the activity so the panel's first fill reads this user and its sid goes
		// into the refresh request.
		ControllerFactory.getUserController().setCurrentLocalUser(new Gson().fromJson(storedUser, UserDetailP.class));
		host = Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity sets the panel as its whole content, so it is the first child of the
		// content frame.
		panel = (UserMainWidget) ((ViewGroup) host.get().findViewById(android.R.id.content)).getChildAt(0);
		// The users file is expected to give sid s1 a nickname containing "Lin"; with the server
		// down the fetch yields null and the host toasts that the server does not answer.
		waitFor(() -> serverUp ? text(R.id.usercenter_textview_nickname).contains("Lin")
				: "The server does not answer".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Replaces the stored user and refills the panel from it without any request, to check one
	 * branch at a time.
	 */
	private void show(String user) {
		ControllerFactory.getUserController().setCurrentLocalUser(new Gson().fromJson(user, UserDetailP.class));
		((UserMainPresenter) panel.getPresenter()).fillWithLocalUserData();
	}

	/** Runs the main looper every 10 ms until the condition holds or the tries run out. */
	private static boolean idleUntil(BooleanSupplier condition, int tries) {
		// Each round parks 10 ms so request threads can post, then runs what they queued on the
		// main looper; 500 tries bound waitFor to about 5 s.
		for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
			LockSupport.parkNanos(10_000_000);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more so a condition met by the last idle still counts.
		return condition.getAsBoolean();
	}

	private static void waitFor(BooleanSupplier condition) {
		assertTrue(idleUntil(condition, 500));
	}

	private String text(int id) {
		return ((TextView) panel.findViewById(id)).getText().toString();
	}

	private int picture(int id) {
		ImageView view = panel.findViewById(id);
		// 0 means no picture at all; otherwise the resource id the drawable was made from.
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private boolean grey(int id) {
		// The tests treat any colour filter as a greyed medal.
		return ((ImageView) panel.findViewById(id)).getColorFilter() != null;
	}

	private int visibility(int id) {
		return panel.findViewById(id).getVisibility();
	}

	private View visitor() {
		return ((GridView) panel.findViewById(R.id.gridview_usercenter_guest)).getChildAt(0);
	}

	/** Clears the nickname and broadcasts a refresh, then lets it run for 300 ms. */
	private void sendRefresh() {
		((TextView) panel.findViewById(R.id.usercenter_textview_nickname)).setText("");
		// The nickname was blanked just before, so a refill can be told apart from what was shown
		// already.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
				.sendBroadcast(new Intent(ControllerFactory.getAppController().getUserDetailRefreshAction()));
		// A condition that never holds makes idleUntil run all 30 rounds, about 300 ms, and its
		// false result is ignored.
		idleUntil(() -> false, 30);
	}

	@Test
	public void showsStoredUserAndKeepsItWhenServerIsDown() {
		start(STORED, false);
		// Nickname and account come from nickname and uid; the visitor count below is
		// total_visitors, 4, not the one-entry list.
		assertEquals("Nickname: Ann\nAccount: 7", text(R.id.usercenter_textview_nickname));
		assertEquals("Balance: 5 coins", text(R.id.usercenter_textview_money));
		assertEquals("Visitors (4)", text(R.id.usercenter_textview_visitors));
		assertEquals(R.drawable.honest_3, picture(R.id.imageview_usercenter_medal_credit));
		// monthly true and idCard true leave their medals in colour; vip and mobile status are
		// missing, so false, and grey.
		assertFalse(grey(R.id.imageview_usercenter_medal_monthly));
		assertTrue(grey(R.id.imageview_usercenter_medal_member));
		assertTrue(grey(R.id.imageview_medal_mobile));
		assertFalse(grey(R.id.imageview_medal_idcard));
		assertEquals(R.drawable.avatar_status_wait, picture(R.id.usercenter_imageview_avatar_status));
		// One visitor in the list hides the no-visitor layout.
		assertEquals(View.GONE, visibility(R.id.layout_user_main_no_guest));
	}

	@Test
	public void creditAvatarStateAndNoVisitorBranches() {
		start(STORED, false);
		// honest 6 and, below, -1 both give no credit picture; avatar_auth 3 shows the failed
		// badge and add_photo despite an avatar URL, and an empty list shows the no-visitor
		// layout.
		show("{'honest':6,'avatar_auth':3,'avatar':'x','visitors':[]}");
		assertEquals(0, picture(R.id.imageview_usercenter_medal_credit));
		assertEquals(R.drawable.avatar_status_fail, picture(R.id.usercenter_imageview_avatar_status));
		assertEquals(R.drawable.add_photo, picture(R.id.usercenter_imageview_avatar));
		assertEquals(View.VISIBLE, visibility(R.id.layout_user_main_no_guest));
		show("{'honest':-1,'avatar_auth':1,'avatar':''}");
		assertEquals(0, picture(R.id.imageview_usercenter_medal_credit));
		assertEquals(R.drawable.avatar_status_success, picture(R.id.usercenter_imageview_avatar_status));
		// avatar_auth 0 is none of the review states, yet the test expects the success badge and
		// add_photo.
		show("{'avatar_auth':0,'avatar':'x'}");
		assertEquals(R.drawable.avatar_status_success, picture(R.id.usercenter_imageview_avatar_status));
		assertEquals(R.drawable.add_photo, picture(R.id.usercenter_imageview_avatar));
	}

	@Test
	public void refreshAndItsBroadcastLoadTheUserFromTheServer() {
		// Only the sid is stored, so everything else must come from the server's answer for s1.
		start("{'sid':'s1'}", true);
		// The s1 user in the users file is expected to have two visitors, the first with uid 2002.
		assertEquals(2, ((GridView) panel.findViewById(R.id.gridview_usercenter_guest)).getAdapter().getCount());
		assertEquals("2002", ((UserMainPresenter) panel.getPresenter()).getItem(0).getUid());
		assertEquals(View.GONE, visibility(R.id.pgb_user_main_widget_load));
		// The fetched user is saved through setCurrentLocalUser, so the stored JSON now holds the
		// server's nickname.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("current_user", "").contains("Lin"));
		// With sid s2 the refresh is expected to bring the same nickname but no visitors.
		show("{'sid':'s2'}");
		sendRefresh();
		waitFor(() -> text(R.id.usercenter_textview_nickname).contains("Lin"));
		assertEquals(View.VISIBLE, visibility(R.id.layout_user_main_no_guest));
	}

	@Test
	public void avatarUploadOutcomes() throws Exception {
		start("{'sid':'s1'}", true);
		// A real PNG is accepted and put in review; the panel then shows the waiting badge and
		// stamps the upload time.
		upload(Files.readAllBytes(new File("stubs/data/guest.png").toPath()), "Your new avatar is waiting for review.");
		assertEquals(R.drawable.avatar_status_wait, picture(R.id.usercenter_imageview_avatar_status));
		// lastUploadAvatarTime has no getter, so it is read from Gson's JSON tree.
		assertTrue(new Gson().toJsonTree(ControllerFactory.getUserController().getCurrentLocalUser())
				.getAsJsonObject().get("lastUploadAvatarTime").getAsLong() > 0);
		// Bytes that are neither PNG nor JPEG come back with error 0 but the failed state, and the
		// avatar shows avatar_add.
		upload("hello".getBytes(), "That file is not a PNG or JPEG picture.");
		assertEquals(R.drawable.avatar_add, picture(R.id.usercenter_imageview_avatar));
		// An empty body gets error 1, which reaches the host's requestDataFail with the server's
		// reason.
		upload(new byte[0], "Request failed: The picture is empty.");
	}

	private void upload(byte[] picture, String toast) throws Exception {
		File file = File.createTempFile("picked", ".img");
		Files.write(file.toPath(), picture);
		// Tapping the avatar makes the panel ask the host for a picture, which starts the picker
		// activity answered below.
		panel.findViewById(R.id.usercenter_imageview_avatar).performClick();
		ShadowActivity activity = shadowOf(host.get());
		// Answers the very intent MainActivity started, so its request code is PICK_IMAGE and the
		// copy and upload follow.
		activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void eachTapOpensItsPage() {
		start(STORED, false);
		// ids and pages pair by index; each tap must toast "Open " plus that name, the app store
		// being a web page at /appstore and the no-visitor layout the matches page.
		int[] ids = {R.id.buttonphoto, R.id.buttonappstore, R.id.buttoninformation, R.id.buttonsetting,
				R.id.layout_usercenter_power, R.id.imageview_usercenter_medal_credit, R.id.imageview_usercenter_medal_monthly,
				R.id.imageview_usercenter_medal_member, R.id.imageview_medal_mobile, R.id.imageview_medal_idcard,
				R.id.layout_user_main_no_guest};
		String[] pages = {"album", "web page /appstore", "profile editor", "settings", "products", "credit", "monthly",
				"VIP", "mobile binding", "ID card check", "matches"};
		for (int i = 0; i < ids.length; i++) {
			panel.findViewById(ids[i]).performClick();
			assertEquals("Open " + pages[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void visitorsShowTheirAvatarAndOpenByVipStatus() {
		start("{'sid':'s1'}", true);
		ImageView first = (ImageView) visitor();
		// Waits until the loaded avatar replaces the placeholder in the first cell.
		waitFor(() -> shadowOf(first.getDrawable()).getCreatedFromResId() != R.drawable.avatar_add);
		// The s1 user from the server is expected to open a visitor without any VIP dialog.
		first.performClick();
		assertEquals("Open user 2002", ShadowToast.getTextOfLatestToast());
		// As a non-VIP the tap first shows a dialog: ignore closes it and still opens the visitor,
		// update closes it and opens the VIP page.
		show("{'vip':false,'visitors':[{'uid':'8','avatar':'x'}]}");
		visitor().performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_dialog_buy_vip_ignore).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Open user 2002", ShadowToast.getTextOfLatestToast());
		visitor().performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_dialog_buy_vip_update).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Open VIP", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreVisitorsNeedVip() {
		// With the server down the stored vip flag decides: true opens the visitor list with no
		// dialog, false shows a dialog instead.
		start("{'sid':'s1','vip':true}", false);
		((UserMainPresenter) panel.getPresenter()).showMoreGuest();
		assertEquals("Open visitors list", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		show("{'vip':false}");
		((UserMainPresenter) panel.getPresenter()).showMoreGuest();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void noRefreshAfterDestroy() {
		start("{'sid':'s1'}", true);
		// After destroy the refresh broadcast must not refill the panel, so the blanked nickname
		// stays empty.
		host.destroy();
		sendRefresh();
		assertEquals("", text(R.id.usercenter_textview_nickname));
	}
}
