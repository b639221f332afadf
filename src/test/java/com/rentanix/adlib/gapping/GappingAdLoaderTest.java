/*
 * Tests GappingAdLoader and PakDownloader against the AdServer from AdServerCase, and in one test
 * against a plain JDK HttpServer. loader() builds an AdlibManagerCore for the key before the
 * loader and records the listener's calls in events. request() calls requestAd(2) and waits for
 * the next event. Results are checked both in events and in PakDownloader's adCache and download
 * status, which are looked up by URL on its single instance.
 */
package com.rentanix.adlib.gapping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import adserver.AdServer;

import com.rentanix.adlib.AdServerCase;
import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibManagerCore;
import com.rentanix.adlib.gapping.util.StorageUtil;
import com.rentanix.adlib.platform.AdListProvider;
import com.rentanix.adlib.platform.PlatformConfig;
import com.rentanix.adlib.platform.PlatformConstants;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

public class GappingAdLoaderTest extends AdServerCase {

	// what reached the listener: "loaded PAK_PATH" or "error CODE"
	private final List<String> events = new ArrayList<String>();

	private GappingAdLoader loader(String mediaKey) {
		// AdlibManagerCore is created first, because it sets the StorageUtil.basePath that the pak
		// paths below use.
		new AdlibManagerCore(activity, mediaKey);
		GappingAdLoader loader = new GappingAdLoader(activity);
		loader.mediaKey = mediaKey;
		loader.listener = new GappingAdListener() {
			@Override
			public void onAdsLoaded(JSONObject jo) {
				events.add("loaded " + jo.optString("pak_path"));
			}

			@Override
			public void onError(int nError) {
				events.add("error " + nError);
			}
		};
		return loader;
	}

	private void request(GappingAdLoader loader, String expected) throws Exception {
		// Remembering the count lets request() wait for, and check, only the event that this call
		// produced.
		int n = events.size();
		loader.requestAd(2);
		waitFor(() -> events.size() > n);
		assertEquals(expected, events.get(n));
	}

	@Test
	public void failedAnswerSavesTheAdState() throws Exception {
		// An empty media key gets error 200. The cache entry for url + "/gapping" records a
		// failure with that code.
		request(loader(""), "error 200");
		AdStatus state = PakDownloader.getInstance().adCache.get(server.url() + "/gapping");
		assertFalse(state.success);
		assertEquals(200, state.errorCode);
	}

	@Test
	public void refusedConnectionSaves300AndAdvancesTheNetworkIndex() throws Exception {
		String url = server.url() + "/gapping";
		// With the server stopped, every request is refused. The cache entry is removed so the
		// network index starts from 0.
		server.stop();
		PakDownloader.getInstance().adCache.remove(url);
		GappingAdLoader loader = loader("media-key");
		// Runs one more request than NETWORK_INTERVAL has entries. With 3 entries, the index goes
		// 0, 1, 2 and wraps back to 0 on the fourth refusal, and each refusal is error 300.
		for (int i = 0; i <= PlatformConstants.NETWORK_INTERVAL.length; i++) {
			request(loader, "error 300");
			AdStatus state = PakDownloader.getInstance().adCache.get(url);
			assertEquals(300, state.errorCode);
			assertEquals(i % PlatformConstants.NETWORK_INTERVAL.length, state.networkIndex);
		}
	}

	@Test
	public void localPakOfAnotherSizeIsDownloadedAgain() throws Exception {
		GappingAdLoader loader = loader("media-key");
		File pak = new File(StorageUtil.basePath + "/inters/1001/inters.pak");
		pak.getParentFile().mkdirs();
		byte[] served = AdServer.file("1001_inters.pak");
		String pakUrl = server.url() + "/files/1001_inters.pak";
		// a partial file is resumed, a longer one downloaded anew
		for (int size : new int[] { 1000, served.length + 1000 }) {
			// Each pass writes the local pak first cut to 1000 bytes, then zero-padded to 1000
			// bytes past the served size.
			Files.write(pak.toPath(), Arrays.copyOf(served, size));
			// While the local size differs from the served one, the request fails with 200. The
			// test then waits until the file matches and getDownloadStatus for the pak URL reports
			// 3.
			request(loader, "error 200");
			waitFor(() -> pak.length() == served.length && PakDownloader.getInstance().getDownloadStatus(pakUrl) == 3);
			assertArrayEquals(served, Files.readAllBytes(pak.toPath()));
			// Once the file is complete, the same request loads and reports the pak's local path
			// as pak_path.
			request(loader, "loaded " + pak.getPath());
		}
	}

	@Test
	public void engineFromAServerThatIgnoresTheRangeAndAFailedOneKeepTheOldEngine() throws Exception {
		new AdlibManagerCore(activity, "media-key");
		byte[] served = AdServer.file("eng_3.pak");
		// This server ignores any Range header and always sends the whole file, or status 500 for
		// /fail.
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/", ex -> {
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, served.length);
			ex.getResponseBody().write(served);
			ex.close();
		});
		plain.start();
		String url = "http://127.0.0.1:" + plain.getAddress().getPort();
		File engine = new File(StorageUtil.basePath + "/engine/eng_3.pak");
		File old = new File(engine.getParent(), "eng_0.pak");
		engine.getParentFile().mkdirs();
		Files.write(old.toPath(), served);
		// The engine starts as a 1000-byte partial copy beside an older eng_0.pak.
		Files.write(engine.toPath(), Arrays.copyOf(served, 1000));
		CountDownLatch done = new CountDownLatch(1);
		try {
			PakDownloader.getInstance().downloadFile(url + "/eng_3.pak", engine.getPath(), false);
			PakDownloader.getInstance().downloadFile(url + "/fail", engine.getParent() + "/eng_4.pak", true);
			// The latch task goes on AsyncTask's serial executor after the two downloads. The test
			// relies on it running only once both have finished.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue(done.await(5, TimeUnit.SECONDS));
		} finally {
			plain.stop(0);
		}
		// The whole answer replaces the partial engine rather than being appended to it. The
		// failed download leaves status 2, and eng_0.pak is kept.
		assertArrayEquals(served, Files.readAllBytes(engine.toPath()));
		assertEquals(2, PakDownloader.getInstance().getDownloadStatus(url + "/fail"));
		assertTrue(old.exists());
	}

	@Test
	public void engineAndButtonsAreDownloadedAfterThePlatformAnswer() throws Exception {
		// engineEnabled is set before AdlibManagerCore so the platform answer leads to engine and
		// button downloads. The finally block clears it for the other tests.
		AdlibConfig.getInstance().engineEnabled = true;
		try {
			new AdlibManagerCore(activity, "media-key");
			File engine = new File(StorageUtil.basePath + "/engine/eng_2.pak");
			File close = new File(StorageUtil.basePath + "/btnImage/menu_close.png");
			String[] buttons = { "menu_replay.png", "menu_vibrate.png", "menu_soundon.png", "menu_soundoff.png", "menu_close.png" };
			// Waits until both files reach the served sizes, 5000 and 300 bytes. The served
			// btn_close.png is saved as menu_close.png.
			waitFor(() -> engine.length() == 5000 && close.length() == 300);
			assertArrayEquals(AdServer.file("eng_2.pak"), Files.readAllBytes(engine.toPath()));
			assertArrayEquals(AdServer.file("btn_close.png"), Files.readAllBytes(close.toPath()));
			String[] got = close.getParentFile().list();
			Arrays.sort(got);
			Arrays.sort(buttons);
			// The btnImage folder holds exactly these five names.
			assertArrayEquals(buttons, got);
			PlatformConfig config = AdListProvider.getInstance().platformConfig;
			// After the download, the platform config points at the local engine file, with
			// version 2.
			assertEquals(engine.getPath(), config.getEnginePath());
			assertEquals(2, config.getEngineVersion());
		} finally {
			AdlibConfig.getInstance().engineEnabled = false;
		}
	}
}
