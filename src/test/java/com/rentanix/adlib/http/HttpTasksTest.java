/*
 * Checks both HTTP tasks against AdServer. HttpRequestTask posts a form and reports to the
 * handler. HttpFetchTask with type 1 stores the answer text in NativeAdManager's responseCache,
 * keyed by toCacheKey of the URL.
 */
package com.rentanix.adlib.http;

import static org.junit.Assert.assertEquals;

import com.rentanix.adlib.AdServerCase;
import com.rentanix.adlib.nativead.NativeAdManager;
import com.rentanix.adlib.platform.PlatformUtils;

import java.util.Arrays;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class HttpTasksTest extends AdServerCase {

	@Test
	public void requestTaskPostsAndFetchTaskCachesTheAnswer() throws Exception {
		new HttpRequestTask(handler).enqueue(server.url() + "/exchange",
				new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("key", "media-key")), "UTF-8"));
		// The handler gets two messages in order: what 0 with a null obj, then what 2 with the
		// answer body.
		waitFor(() -> messages.size() == 2);
		// In the JSON text the server sends, the slashes in the ad URL are escaped as \/.
		String answer = "{\"result\":\"0\",\"data\":{\"ad\":\"" + server.url().replace("/", "\\/")
				+ "\\/files\\/exchange_3001.html\",\"type\":\"html\"}}";
		assertEquals(Arrays.asList("0 null", "2 " + answer), messages);
		// AdServer records the posted form field as a query string.
		assertEquals("/exchange?key=media-key", server.requests.get(0));

		String url = server.url() + "/exchange?key=media-key";
		new HttpFetchTask((byte) 1).execute((Object[]) new String[] { url });
		// The cache key is the MD5 hex of the full URL, query included.
		waitFor(() -> NativeAdManager.getInstance().responseCache.containsKey(PlatformUtils.toCacheKey(url)));
		assertEquals(answer, NativeAdManager.getInstance().responseCache.get(PlatformUtils.toCacheKey(url)));
	}
}
