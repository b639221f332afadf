/*
 * Robolectric tests of UnityUtil's bridge to Unity. Each test calls UnityUtil's static methods as
 * Unity's scripts would. It then checks the results through the "Unity" log tag, the "UNEFunction"
 * debug log, dialogs, toasts, alarms, notifications and started activities. tearDown turns debug
 * logging back on and resets NaverIap to its unpaid answer. The static helpers unity, last and
 * debugLog are also used by TStorePayTest.
 */
package com.nortera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.afreecatv.sdk.Afreeca;
import com.nhn.android.appstore.iap.NaverIap;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityUtilTest {
	private Activity activity;

	/** What reached Unity's NativeListener, once the main looper has run. */
	static List<String> unity() {
		// Idling the main looper first lets anything queued on it reach the log before the log is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// Holds the whole Unity log for this test, with the NativeListener. prefix dropped so each
		// entry reads "method: value".
		List<String> got = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			got.add(item.msg.replaceFirst("^NativeListener\\.", ""));
		return got;
	}

	/**
	 * Returns the newest entry, or null when nothing has reached Unity. Because unity() returns
	 * the whole log, earlier messages are still in it.
	 */
	static String last() {
		List<String> got = unity();
		return got.isEmpty() ? null : got.get(got.size() - 1);
	}

	/**
	 * Collects the UNEFunction log lines, each ending in a newline, so tests can match a whole
	 * line such as "Instantiate\n".
	 */
	static String debugLog() {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UNEFunction"))
			sb.append(item.msg).append('\n');
		return sb.toString();
	}

	/**
	 * Depth-first search for the first view whose class is exactly type; a subclass does not
	 * match. It returns null when no view matches, and the loop condition keeps it from descending
	 * into views that are not ViewGroups.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (view.getClass() == type)
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// UnityUtil keeps the web view and TNK ad in static fields, so both are cleared before
		// Instantiate gives each test a fresh start.
		UnityUtil.mWebViewUI = null;
		UnityUtil.tnkAd = null;
		UnityUtil.Instantiate(activity, false);
	}

	@After
	public void tearDown() {
		// Restores debug logging, which one test turns off, and NaverIap's unpaid answer, which
		// one test turns on.
		UnityUtil.DebugOn(true);
		NaverIap.answerPaid(false);
	}

	@Test
	public void instantiateLogsAndDebugOffSilencesOnlyTheDebugLog() {
		// Instantiate writes its own name to the debug log.
		assertTrue(debugLog().contains("Instantiate\n"));
		// With DebugOn(false), messages still reach Unity. Only the debug log stops recording
		// them, and "ping: 1" is the only Unity message so far.
		UnityUtil.DebugOn(false);
		UnityUtil.UnitySendMessage("ping", "1");
		assertEquals(Arrays.asList("ping: 1"), unity());
		assertFalse(debugLog().contains("ping"));
	}

	/**
	 * Runs one Naver purchase. The payment starts NaverInapp, which is finishing as soon as it is
	 * created. The result reaches Unity as PurchaseComplete JSON that echoes the product code and
	 * price.
	 */
	private JSONObject naverPay() throws Exception {
		UnityUtil.NStoreInappInit("NAPP", "NKEY");
		UnityUtil.NstoreInappPayment("gem100", 1100);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(NaverInapp.class.getName(), started.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(NaverInapp.class, started).create().get().isFinishing());
		String msg = last();
		assertTrue(msg, msg.startsWith("PurchaseComplete: {"));
		JSONObject answer = new JSONObject(msg.substring("PurchaseComplete: ".length()));
		assertEquals("gem100", answer.getString("productCode"));
		assertEquals(1100, answer.getInt("price"));
		return answer;
	}

	@Test
	public void naverPaymentAnswersPaidOnlyWhenPaid() throws Exception {
		// The result is NOT_PAID until NaverIap.answerPaid(true), and PAID after it.
		assertEquals("NOT_PAID", naverPay().getString("result"));
		NaverIap.answerPaid(true);
		assertEquals("PAID", naverPay().getString("result"));
	}

	@Test
	public void afreecaSignInCallsAndChocoShop() {
		// Before login, user info is an error JSON and AfreecaisAuthorized is false.
		UnityUtil.AfreecaInit("aid", "asecret", true);
		UnityUtil.AfreecaUserInfo();
		assertEquals("afreecaUserInfo: {\"error\":\"not logged in\"}", last());
		assertFalse(UnityUtil.AfreecaisAuthorized());

		UnityUtil.AfreecaLogin();
		assertTrue(last().startsWith("afreecaLogin: {\"user_id\":"));
		// After login, user info repeats the same user JSON that login sent.
		String user = last().substring("afreecaLogin: ".length());
		assertTrue(UnityUtil.AfreecaisAuthorized());
		UnityUtil.AfreecaUserInfo();
		assertEquals("afreecaUserInfo: " + user, last());
		// ChocoShopOpen answers NOT_PAID here.
		UnityUtil.ChocoShopOpen();
		assertEquals("afreecaChocoShop: {\"result\":\"NOT_PAID\"}", last());
		// Unauthorize answers with the client id given to AfreecaInit and leaves the user signed
		// out.
		UnityUtil.AfeecaUnauthorize();
		assertEquals("afreecaUnauthorize: {\"client_id\":\"aid\"}", last());
		assertFalse(UnityUtil.AfreecaisAuthorized());
		// Logs in again so unregister starts from a signed-in state. It also answers with the
		// client id.
		UnityUtil.AfreecaLogin();
		UnityUtil.AfreecaUnregister();
		assertEquals("afreecaUnregister: {\"client_id\":\"aid\"}", last());
	}

	@Test
	public void kakaoCommandsAndMessages() {
		// The kakaoCommand codes used here, named by the message each sends to Unity, are 1 login,
		// 2 my info, 3 friends, 4 unregister and 5 logout.
		UnityUtil.InstantiateKakao("kid", "ksecret");
		// Asking for my info before login gives status -500, and kakaoIsValid stays false.
		UnityUtil.kakaoCommand(2);
		assertEquals("kakaoMyInfo: {\"status\":-500,\"message\":\"not logged in\"}", last());
		assertFalse(UnityUtil.kakaoIsValid());

		UnityUtil.kakaoCommand(1);
		String user = last().substring("kakaoLogin: ".length());
		assertTrue(user.startsWith("{\"user_id\":"));
		assertTrue(UnityUtil.kakaoIsValid());
		UnityUtil.kakaoCommand(2);
		assertEquals("kakaoMyInfo: " + user, last());
		UnityUtil.kakaoCommand(3);
		assertEquals("kakaoFriends: {\"friends\":[]}", last());
		UnityUtil.kakaoSendMessage("f1", "hi");
		// A link message answers as kakaoSendMessage with its receiver. A link invite answers as
		// kakaoInvite.
		UnityUtil.kakaoSendLinkMessage("f2", "look", new byte[] { 1, 2 }, "t1");
		UnityUtil.kakaoSendLinkInvite("f3", "come", "t2");
		// An empty receiver answers -500 with "no receiver".
		UnityUtil.kakaoSendMessage("", "hi");
		// Only the last four entries are compared, in order, because this test's earlier messages
		// are still in the log.
		List<String> got = unity();
		assertEquals(Arrays.asList("kakaoSendMessage: {\"receiver_id\":\"f1\"}", "kakaoSendMessage: {\"receiver_id\":\"f2\"}",
				"kakaoInvite: {\"receiver_id\":\"f3\"}", "kakaoSendMessage: {\"status\":-500,\"message\":\"no receiver\"}"),
				got.subList(got.size() - 4, got.size()));

		UnityUtil.kakaoCommand(5);
		assertEquals("kakaoLogout: {\"client_id\":\"kid\"}", last());
		assertFalse(UnityUtil.kakaoIsValid());
		// Logs in again before unregistering, which answers with the client id given to
		// InstantiateKakao.
		UnityUtil.kakaoCommand(1);
		UnityUtil.kakaoCommand(4);
		assertEquals("kakaoUnregister: {\"client_id\":\"kid\"}", last());
	}

	@Test
	public void tnkAdCommands() {
		// tnkADCmd returns false until InstantiateTnkAd has run.
		assertFalse(UnityUtil.tnkADCmd(2, ""));
		UnityUtil.InstantiateTnkAd(activity);
		assertTrue(UnityUtil.tnkADCmd(2, ""));
		// Command 2 reports the point total, 0 here, and it is the only Unity message so far.
		assertEquals(Arrays.asList("tnkPoint: 0"), unity());

		// Command 1 opens a list dialog titled with the text argument.
		UnityUtil.tnkADCmd(1, "Free gems");
		unity();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Free gems", shadowOf(list).getTitle());
		list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		UnityUtil.tnkADCmd(7, "x");
		// Neither the positive button nor command 7 adds a Unity message, since the log still
		// holds just the first tnkPoint. Command 7 shows up only in the debug log, with its
		// argument.
		assertEquals(Arrays.asList("tnkPoint: 0"), unity());
		assertTrue(debugLog().contains("tnkADCmd : 7 x"));
	}

	@Test
	public void appQuitDialogPlainAndWithTheAdList() {
		// Without TNK ads, the quit dialog shows the given message. Its positive button sends
		// androidAppQuit with "param".
		UnityUtil.onAppQuitDialog(true, "Quit?");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("androidAppQuit: param"), unity());

		UnityUtil.InstantiateTnkAd(activity);
		// Runs the main looper so the work queued by InstantiateTnkAd is done before the dialog
		// opens again.
		unity();
		UnityUtil.onAppQuitDialog(true, "Quit?");
		AlertDialog ads = ShadowAlertDialog.getLatestAlertDialog();
		// With TNK ads, the dialog is the ad list with this title instead of the plain message.
		assertEquals("게임종료", shadowOf(ads).getTitle());
		ads.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button adds nothing, so the log still holds only the first quit.
		assertEquals(1, unity().size());
		UnityUtil.onAppQuitDialog(true, "Quit?");
		// The positive button on the ad list sends the same androidAppQuit as the plain dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("androidAppQuit: param", "androidAppQuit: param"), unity());
	}

	@Test
	public void toastShowsTheMessage() {
		UnityUtil.ToastMsg("Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void localPushIsDeliveredAsANotificationAndCancelled() {
		// Registers the host Activity as the package's launcher. The notification's content intent
		// is expected to target it.
		ComponentName host = new ComponentName(activity, Activity.class);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(host);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(host, launcher);

		UnityUtil.LocalPushSend("Energy is full", "push0", 60000);
		UnityUtil.LocalPushSend("Come back", "push1", 120000);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// Each LocalPushSend schedules its own alarm. Firing the earliest one, at 60 s, posts the
		// notification tagged push0 with id 0.
		assertEquals(2, alarms.getScheduledAlarms().size());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		unity();

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification("push0", 0);
		assertNotNull(n);
		// The title is "UnityUtil", the text is the message given to LocalPushSend, and the icon
		// is the platform's default app icon.
		assertEquals("UnityUtil", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Energy is full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(android.R.drawable.sym_def_app_icon, n.getSmallIcon().getResId());
		assertEquals(host, shadowOf(n.contentIntent).getSavedIntent().getComponent());

		// One cancel with "push" leaves no alarm scheduled, which covers both push0 and push1.
		UnityUtil.LocalPushCancle("push");
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void webViewCloseTellsUnityTheCheckBox() {
		// When the last argument is false, no CheckBox is built.
		UnityUtil.showWebView("file:///android_asset/notice.html", 480, 640, "btn_close", 60, 60, false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog.getWindow().getDecorView();
		assertEquals("file:///android_asset/notice.html", shadowOf(find(root, WebView.class)).getLastLoadedUrl());
		assertEquals(null, find(root, CheckBox.class));
		// The close button dismisses the dialog and sends setWebViewClose with an empty value.
		find(root, Button.class).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("setWebViewClose: "), unity());

		UnityUtil.showWebView("file:///android_asset/notice.html", 480, 640, "btn_close", 60, 60, true);
		root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// With the check box shown and clicked, closing sends the value True.
		find(root, CheckBox.class).performClick();
		find(root, Button.class).performClick();
		assertEquals("setWebViewClose: True", last());
	}

	@Test
	public void gcmRegistersOnceThenHandsTheTokenToUnity() {
		// The first call for a sender id sends nothing to Unity.
		UnityUtil.GCMRegisterDevice(activity, "1234");
		assertTrue(unity().isEmpty());
		UnityUtil.GCMRegisterDevice(activity, "1234");
		// The second call sends the sender id, a colon and a 36-character token of hex digits and
		// dashes.
		assertTrue(last(), last().matches("setDeviceToken: 1234:[-0-9a-f]{36}"));
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void deviceInfo() throws Exception {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", UnityUtil.GetAliceUserKey());
		// READ_PHONE_STATE is granted before GetPhoneNumber reads the line number.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");
		assertEquals("01012345678", UnityUtil.GetPhoneNumber());
		assertTrue(UnityUtil.isOnline());
		// With no active network, isOnline turns false.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(UnityUtil.isOnline());
		assertEquals("KR", UnityUtil.GetLocalLanguage());
		// getNativeTime's text must parse with this US-locale pattern and lie within 5 s of now.
		long time = new SimpleDateFormat("d MMM yyyy HH:mm:ss z", Locale.US).parse(UnityUtil.getNativeTime()).getTime();
		assertTrue(Math.abs(System.currentTimeMillis() - time) < 5000);
	}

	@Test
	public void hackingAppIsFoundOnlyWhenListed() {
		PackageInfo cheat = new PackageInfo();
		cheat.packageName = "com.cheat.engine";
		shadowOf(activity.getPackageManager()).installPackage(cheat);
		assertFalse(UnityUtil.CheckHackingApp(activity, new String[] { "com.other.tool" }));
		assertTrue(UnityUtil.CheckHackingApp(activity, new String[] { "com.other.tool", "com.cheat.engine" }));
		assertTrue(debugLog().contains("com.cheat.engine Detected!"));
	}

	@Test
	public void keyHashOfEachSignatureIsPrinted() throws Exception {
		// The signature is built from hex text. printHashKey is expected to log the Base64 of the
		// SHA-1 of its bytes, which are 0x30 0x82 0x01 0x22.
		Signature sig = new Signature("30820122");
		// Sets the signatures that the package manager reports for this app's own package.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[] { sig };
		UnityUtil.printHashKey();
		String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(new byte[] { 0x30, (byte) 0x82, 0x01, 0x22 }));
		assertTrue(debugLog().contains("KeyHash : " + hash + "\n"));
	}
}
