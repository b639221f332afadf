package com.rentanix.adlib;

import java.util.Hashtable;

/**
 * Settings: "url" is the ad server's base URL, "api" the report key.
 */
public final class AdlibConfig {

	public enum Type {
		BANNER, INTERSTITIAL
	}

	private static AdlibConfig instance = null;

	public static AdlibConfig getInstance() {
		if (instance == null)
			instance = new AdlibConfig();
		return instance;
	}

	private Hashtable<String, String> values = new Hashtable<String, String>();

	// engine and button images are downloaded only once the app sets this
	public boolean engineEnabled = false;

	public final String getValue(String key) {
		String value = values.get(key);
		return (value == null) ? "" : value;
	}

	public final void setValue(String key, String value) {
		values.put(key, value);
	}
}
