/*
 * Holds the media key and, on construction, points the static StorageUtil.basePath at the app's
 * files folder plus "/adlib". It also fires the platform request at once, so AdlibConfig "url"
 * must be set first. The last manager constructed decides basePath for all of them.
 */
package com.rentanix.adlib;

import android.content.Context;

import com.rentanix.adlib.gapping.util.StorageUtil;
import com.rentanix.adlib.platform.AdListProvider;

public final class AdlibManagerCore {

	private String adlibKey;
	public boolean testMode = false;

	public AdlibManagerCore(Context context, String adlibKey) {
		this.adlibKey = adlibKey;
		StorageUtil.basePath = context.getFilesDir().getAbsolutePath() + "/adlib";
		AdListProvider.getInstance().requestPlatform(context, adlibKey);
	}

	public final String getAdlibKey() {
		return adlibKey;
	}
}
