/*
 * Receives the outcome of a gapping ad request: the loaded answer, or an error code.
 */
package com.rentanix.adlib.gapping;

import org.json.JSONObject;

public interface GappingAdListener {

	void onAdsLoaded(JSONObject jo);

	void onError(int nError);
}
