/*
 * Shows an exchange ad, given its URL, through the controller as a non-pak ad.
 */
package com.rentanix.adlib.platform.interstitial.ads;

import android.content.Context;

import com.rentanix.adlib.platform.interstitial.InterstitialController;

public final class AdlibAdInterstitialExchange {

	private InterstitialController controller;
	private boolean option = false;

	public AdlibAdInterstitialExchange(InterstitialController controller, Context context, String mediaKey) {
		this.controller = controller;
	}

	public final void setOption(boolean option) {
		this.option = option;
	}

	// ad: the URL to show
	public final void loadAd(String ad) {
		// Null or empty input throws IllegalArgumentException before anything is shown.
		if (ad == null || ad.equals(""))
			throw new IllegalArgumentException("empty exchange ad");
		// false marks a URL, where the gapping ad passes true for a pak path.
		controller.showAd(ad, false);
	}
}
