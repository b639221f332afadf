/*
 * Fetches a URL's text body on a background thread with one-second connect and read timeouts. When
 * built with the byte-argument constructor, it also stores a non-null result in NativeAdManager's
 * response cache. doInBackground hands the URLs to fetchUrl, which records the first one in url.
 * onPostExecute then runs on the UI thread and uses that url to derive the cache key.
 */
package com.rentanix.adlib.http;

import android.os.AsyncTask;

import com.rentanix.adlib.nativead.NativeAdManager;
import com.rentanix.adlib.platform.PlatformUtils;
import com.rentanix.adlib.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * AsyncTask implementation for HTTP GET requests.
 * 
 * {@link #doInBackground(Object...)} executes a request to given url and return
 * the response string
 *
 */
public final class HttpFetchTask extends AsyncTask {

	/**
	 * Written by fetchUrl on the worker thread and read in onPostExecute, which AsyncTask runs
	 * after doInBackground returns.
	 */
	private String url = null;
	private boolean cacheResult = false;

	@Override
	protected final Object doInBackground(Object... urls) {
		return fetchUrl((String[]) urls);
	}

	@Override
	protected final void onPostExecute(Object result) {
		String response = (String) result;
		// A null response means the fetch or read failed, so nothing is cached.
		if (response != null && cacheResult) {
			NativeAdManager manager = NativeAdManager.getInstance();
			String key = PlatformUtils.toCacheKey(url);
			manager.responseCache.put(key, response);
		}
	}

	public HttpFetchTask() {
	}

	/**
	 * Creates a HttpFetchTask that caches the response in memory after
	 * fetching; the argument only selects this constructor.
	 */
	public HttpFetchTask(byte cache) {
		cacheResult = true;
	}

	private static String readStream(InputStream is) {
		BufferedReader reader = null;
		StringBuilder result = new StringBuilder();
		try {
			reader = new BufferedReader(new InputStreamReader(is));
			String line = "";
			// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
		} catch (IOException e) {
			// A read error yields null rather than partial text; the finally block still closes
			// the reader.
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return result.toString();
	}

	private String fetchUrl(String... params) {
		String response = null;
		// Only the first URL is fetched; any further elements are ignored.
		url = params[0];
		try {
			LogUtil.getInstance()
					.log(getClass(), "[doInBackground] " + "url:" + url);
			URL uri = new URL(url);
			URLConnection connection = uri.openConnection();
			connection.setConnectTimeout(1000);
			connection.setReadTimeout(1000);
			InputStream is = connection.getInputStream();
			response = readStream(is);
		} catch (Exception e) {
			// Any failure, such as a malformed URL or a timeout, is logged and leaves response
			// null.
			LogUtil.getInstance().logException(getClass(), e);
		}

		return response;
	}

}
