/*
 * Base contract for interstitial controllers: query ads, advance to the next one, show one.
 */
package com.rentanix.adlib.platform.interstitial;

public abstract class InterstitialController {
	
	public abstract void query();
	public abstract void tryNextAd();
	public abstract void showAd(String viewKey, boolean isGapping);
}
