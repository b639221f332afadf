package com.nortera.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Example: plays Unity's part. It builds the host Activity, calls UnityUtil as Unity's C# scripts
 * would, runs the main looper and prints each message that reached Unity.
 * Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		UnityUtil.Instantiate(activity, false);
		UnityUtil.TstoreInit(activity, "development");
		UnityUtil.TstorePaymenut("APP0001", "0900001");
		UnityUtil.InstantiateKakao("kakao-client-id", "kakao-secret");
		UnityUtil.kakaoCommand(1);
		UnityUtil.kakaoCommand(2);
		UnityUtil.LocalPushSend("Your energy is full", "energy0", 60000);
		UnityUtil.showWebView("file:///android_asset/notice.html", 480, 640, "btn_close", 60, 60, true);
		UnityUtil.onAppQuitDialog(false, "Quit the game?");
		UnityUtil.GCMRegisterDevice(activity, "123456789");
		UnityUtil.GCMRegisterDevice(activity, "123456789");

		shadowOf(Looper.getMainLooper()).idle();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			System.out.println("to Unity: " + item.msg);
	}
}
