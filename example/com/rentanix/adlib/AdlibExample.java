/*
 * Starts a local ad server, points AdlibConfig "url" at it, and builds an activity with an
 * AdlibManagerCore in test mode and an InterstitialDialogController. It then queries the
 * controller again and again until one of those queries starts an activity, or until 10 seconds
 * pass. It prints the started component and its "viewKey" extra, and the finally block stops the
 * server whether or not an ad was shown.
 */
package com.rentanix.adlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import adserver.AdServer;

import com.rentanix.adlib.platform.interstitial.InterstitialDialogController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: an interstitial in AdlibDialogActivity from the stand-in ad server (stubs/adserver).
 * The first query downloads the ad's pak and fails over; a later one shows it.
 * Run it with: mvn -q test -Dtest=AdlibExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdlibExample {

	@Test
	public void run() throws Exception {
		AdServer server = new AdServer(0);
		System.out.println("ad server  : " + server.url());
		// Must come before the AdlibManagerCore constructor, which sends its platform request at
		// once and so reads "url" right then.
		AdlibConfig.getInstance().setValue("url", server.url());
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			AdlibManagerCore manager = new AdlibManagerCore(activity, "example-media-key");
			manager.testMode = true;
			InterstitialDialogController dialog = new InterstitialDialogController(activity, manager, true);
			// A one-element array, so the anonymous handler can count answers in a local that the
			// loop below reads.
			final int[] answers = { 0 };
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					System.out.println("handler    : what=" + msg.what + " obj=" + msg.obj
							+ (msg.what == 1 ? " (ad shown)" : " (no ad yet)"));
					answers[0]++;
				}
			};

			Intent started = null;
			long deadline = System.currentTimeMillis() + 10000;
			for (int query = 1; started == null && System.currentTimeMillis() < deadline; query++) {
				System.out.println("query " + query);
				// Remembering the count lets each query wait for its own answer, not one left over
				// from an earlier query.
				int before = answers[0];
				dialog.query(handler, true, false);
				while (answers[0] == before && System.currentTimeMillis() < deadline) {
					// Delivers messages posted to the main looper, the handler's among them;
					// without it the count never moves and the loop only ends at the deadline.
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(50);
				}
				// Null until the controller has started an activity; a query that answers without
				// showing an ad leaves it null, so the loop tries again.
				started = shadowOf(activity).getNextStartedActivity();
				if (started == null)
					Thread.sleep(200); // the pak is downloading
			}
			if (started == null)
				throw new AssertionError("no ad shown within 10 s");
			System.out.println("started    : " + started.getComponent().getClassName());
			System.out.println("viewKey    : " + started.getStringExtra("viewKey"));
		} finally {
			server.stop();
		}
	}
}
