package com.rentanix.adlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import adserver.AdServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts AdServer on 127.0.0.1 and points AdlibConfig "url" at it; an Activity, and a handler
 * that keeps each message as "what obj".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdServerCase {

	protected AdServer server;
	protected Activity activity;
	protected final List<String> messages = new ArrayList<String>();
	protected Handler handler;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server pick a free port, which server.url() reports.
		server = new AdServer(0);
		// The url is set before anything is built, so every request in the test goes to the local
		// server.
		AdlibConfig.getInstance().setValue("url", server.url());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This handler runs on the main looper, so messages only land once the looper is idled, as
		// waitFor does.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Stored as "what obj", for example "-1 ADLIBr".
				messages.add(msg.what + " " + msg.obj);
			}
		};
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until done, for at most 5 s. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			// The test fails once 5 s pass without done becoming true.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
			// Idling delivers any results that background work has posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
