package com.rentanix.adlib.platform.interstitial.ads;

import android.content.Context;

import com.rentanix.adlib.nativead.aditem.NativeAdItem;
import com.rentanix.adlib.platform.interstitial.InterstitialController;

/**
 * Shows a native ad's URL through the controller as a non-pak ad.
 */
public final class AdlibAdInterstitialNative {

	private InterstitialController controller;
	private boolean option = false;

	public AdlibAdInterstitialNative(InterstitialController controller, Context context, String mediaKey) {
		this.controller = controller;
	}

	public final void setOption(boolean option) {
		this.option = option;
	}

	public final void loadAd(NativeAdItem adItem) {
		// getUrl gives "" when the ad has no "url", so such an ad throws IllegalArgumentException
		// naming its JSON.
		if (adItem.getUrl().equals(""))
			throw new IllegalArgumentException("native ad without url: " + adItem);
		controller.showAd(adItem.getUrl(), false);
	}
}
