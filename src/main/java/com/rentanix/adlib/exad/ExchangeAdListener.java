/*
 * Callback of ExchangeAdLoader: the ad with its type, or an error code of 300 or 200.
 */
package com.rentanix.adlib.exad;

public interface ExchangeAdListener {

	void onAdsLoaded(String ad, String type);

	void onError(int nError);
}
