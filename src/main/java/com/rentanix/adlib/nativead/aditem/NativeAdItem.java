package com.rentanix.adlib.nativead.aditem;

import org.json.JSONObject;

/**
 * A native ad as the server answered it.
 */
public final class NativeAdItem {

	private JSONObject ad;

	public NativeAdItem(JSONObject ad) {
		this.ad = ad;
	}

	// the URL to show
	public final String getUrl() {
		return ad.optString("url");
	}

	@Override
	public final String toString() {
		return ad.toString();
	}
}
