/*
 * Holds the platform answer: the ordered ad type list and a PlatformConfig, both replaced by
 * requestPlatform's handler. It also builds the device params sent with each request and checks
 * the network type. The engine download starts only after an answer has set the new config.
 */
package com.rentanix.adlib.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.rentanix.adlib.AdLoader;
import com.rentanix.adlib.gapping.PakDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The platform answer: which ad types to ask for, in order, and the platform settings.
 */
public final class AdListProvider {

	private static AdListProvider instance = null;

	public static AdListProvider getInstance() {
		if (instance == null)
			instance = new AdListProvider();
		return instance;
	}

	/**
	 * Built from empty JSON, so until an answer arrives every URL is "", lengths are 0 and
	 * wifiOnly is false.
	 */
	public PlatformConfig platformConfig = new PlatformConfig(new JSONObject());

	// ad type codes: "11" native, "21" exchange, "31" gapping
	private ArrayList<String> adList = new ArrayList<String>();

	public final ArrayList<String> getAdList() {
		// A copy, so callers cannot change the provider's list.
		return new ArrayList<String>(adList);
	}

	public final List<NameValuePair> getBasicParams(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Package, OS release, device model and the default locale's language, e.g. "ko";
		// requestPlatform adds "key" to these.
		params.add(new BasicNameValuePair("package", context.getPackageName()));
		params.add(new BasicNameValuePair("os", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("model", Build.MODEL));
		params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		return params;
	}

	public final boolean isWifiOrLte(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// False with no active network or when it is not connected. Otherwise true for Wi-Fi, or
		// for any network whose subtype is LTE.
		return info != null && info.isConnected()
				&& (info.getType() == ConnectivityManager.TYPE_WIFI
						|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE);
	}

	/**
	 * Asks url + "/platform"; its answer sets the ad list and the platform settings, then
	 * starts the engine download.
	 */
	public final void requestPlatform(Context context, String adlibKey) {
		List<NameValuePair> params = getBasicParams(context);
		params.add(new BasicNameValuePair("key", adlibKey));
		AdLoader.send("/platform", params, new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				JSONObject data = AdLoader.dataOf(msg);
				// An answer without data keeps the previous list and config and skips the engine
				// download.
				if (data == null)
					return;
				JSONArray ads = data.optJSONArray("ads");
				// Cleared first, so a missing or empty "ads" array leaves an empty list rather
				// than the old one.
				adList.clear();
				for (int i = 0; ads != null && i < ads.length(); i++)
					adList.add(ads.optString(i));
				// A new object, so an engine path or version set on the old config is not carried
				// over.
				platformConfig = new PlatformConfig(data);
				// Runs after the config is replaced, so anything it reads from platformConfig sees
				// this answer.
				PakDownloader.getInstance().downloadEngine();
			}
		});
	}
}
