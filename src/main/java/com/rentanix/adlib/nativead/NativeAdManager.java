/*
 * One lazily created instance holding a cache of fetched responses that all users share.
 */
package com.rentanix.adlib.nativead;

import java.util.Hashtable;
import java.util.Map;

public final class NativeAdManager {

	private static NativeAdManager instance = null;

	public static NativeAdManager getInstance() {
		if (instance == null)
			instance = new NativeAdManager();
		return instance;
	}

	// fetched responses by PlatformUtils.toCacheKey(url)
	public Map<String, String> responseCache = new Hashtable<String, String>();
}
