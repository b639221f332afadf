/*
 * Shows a downloaded gapping ad through the controller, passing its pak path with the pak flag
 * set.
 */
package com.rentanix.adlib.platform.interstitial.ads;

import android.content.Context;

import com.rentanix.adlib.platform.interstitial.InterstitialController;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdlibAdInterstitialGapping {

	private InterstitialController controller;

	public AdlibAdInterstitialGapping(InterstitialController controller, Context context, String mediaKey) {
		this.controller = controller;
	}

	// jo: the downloaded pak's "pak_path", its "length" and the "ad"
	public final void loadAd(JSONObject jo) throws JSONException {
		// getString throws JSONException when "pak_path" is missing, and the exception reaches the
		// caller.
		controller.showAd(jo.getString("pak_path"), true);
	}
}
