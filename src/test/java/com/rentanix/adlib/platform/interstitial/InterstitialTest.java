/*
 * Tests the interstitial dialog and view controllers against AdServer. testDialog builds an
 * AdlibManagerCore in test mode and a dialog controller. query reports to the handler with what -1
 * or 1 and obj "ADLIBr". The dialog's first query fails while the pak downloads, and a later one
 * starts AdlibDialogActivity with the pak's path.
 */
package com.rentanix.adlib.platform.interstitial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import adserver.AdServer;

import com.rentanix.adlib.AdServerCase;
import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibDialogActivity;
import com.rentanix.adlib.AdlibManagerCore;
import com.rentanix.adlib.platform.AdListProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InterstitialTest extends AdServerCase {

	private InterstitialDialogController testDialog() {
		AdlibManagerCore amc = new AdlibManagerCore(activity, "media-key");
		amc.testMode = true;
		return new InterstitialDialogController(activity, amc, true);
	}

	@Test
	public void dialogDownloadsThePakFailsOverThenShowsIt() throws Exception {
		InterstitialDialogController dialog = testDialog();
		// With no local pak yet, the first query answers -1 and starts no activity, but the pak
		// download begins.
		dialog.query(handler, true, false);
		waitFor(() -> messages.size() == 1);
		assertEquals("-1 ADLIBr", messages.get(0));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The pak lands at the app's files folder + /adlib/inters/<id>/inters.pak.
		File pak = new File(activity.getFilesDir().getAbsolutePath() + "/adlib/inters/1001/inters.pak");
		byte[] served = AdServer.file("1001_inters.pak");
		waitFor(() -> pak.length() == served.length);
		assertArrayEquals(served, Files.readAllBytes(pak.toPath()));

		// With the pak on disk, the second query answers 1 and starts AdlibDialogActivity with the
		// path in the viewKey extra.
		dialog.query(handler, true, false);
		waitFor(() -> messages.size() == 2);
		assertEquals("1 ADLIBr", messages.get(1));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdlibDialogActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(pak.getPath(), started.getStringExtra("viewKey"));

		AdlibDialogActivity shown = Robolectric.buildActivity(AdlibDialogActivity.class, started).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file://" + pak.getPath(), shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void viewHandsTheUrlAndLeavesGappingOut() throws Exception {
		AdlibManagerCore amc = new AdlibManagerCore(activity, "media-key");
		// Waits until the platform config's engine URL comes from this server, so the platform
		// answer is in before the view queries.
		waitFor(() -> AdListProvider.getInstance().platformConfig.getEngineUrl().startsWith(server.url()));
		new InterstitialViewController(activity, amc, false).queryWithHandler(handler);
		waitFor(() -> messages.size() == 1);

		// the platform's list starts with gapping ("31"): the view asks for native first
		assertEquals("1 " + server.url() + "/files/native_2001.html", messages.get(0));
		// No gapping request reaches the server, and the platform's ad list keeps its order.
		assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("/gapping")));
		assertEquals(Arrays.asList("31", "11", "21"), AdListProvider.getInstance().getAdList());
	}

	@Test
	public void emptyUrlFailsTheQuery() throws Exception {
		// With an empty base URL, the dialog query fails with -1 and starts nothing.
		AdlibConfig.getInstance().setValue("url", "");
		testDialog().query(handler, true, false);
		waitFor(() -> messages.size() == 1);
		assertEquals("-1 ADLIBr", messages.get(0));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
