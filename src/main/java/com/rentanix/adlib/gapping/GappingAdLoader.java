/*
 * Posts to "/gapping" and leaves the answer to an AdResponseHandler. That handler gets the shared
 * PakDownloader, a request JSON carrying the listener, product and demo flag, and the full gapping
 * URL.
 */
package com.rentanix.adlib.gapping;

import android.content.Context;

import com.rentanix.adlib.AdLoader;
import com.rentanix.adlib.AdlibConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class GappingAdLoader extends AdLoader {

	public GappingAdListener listener;

	public GappingAdLoader(Context context) {
		super(context);
		// The constructor sets the context on the single shared PakDownloader, so the last loader
		// created decides it.
		PakDownloader.getInstance().context = context;
	}

	// prod 1: banner, 2: interstitial
	public final void requestAd(int prod) {
		JSONObject adRequest = new JSONObject();
		try {
			adRequest.put("adListener", listener);
			adRequest.put("prod", prod);
			// Demo is true only when requestAdMode is 1.
			adRequest.put("isDemo", requestAdMode == 1);
		} catch (JSONException e) {
		}
		// Read when the ad is requested, so "url" must already be set in AdlibConfig.
		String url = AdlibConfig.getInstance().getValue("url") + "/gapping";
		post("/gapping", new AdResponseHandler(PakDownloader.getInstance(), adRequest, url));
	}
}
