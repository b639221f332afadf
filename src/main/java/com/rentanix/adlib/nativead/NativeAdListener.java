/*
 * Callback of NativeAdLoader: the first native ad, or an error code of 300 or 200.
 */
package com.rentanix.adlib.nativead;

import com.rentanix.adlib.nativead.aditem.NativeAdItem;

public interface NativeAdListener {

	void onAdsLoaded(NativeAdItem adItem);

	void onError(int nError);
}
