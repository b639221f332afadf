// Stand-in for Google Cloud Messaging's client (com.google.android.gcm.GCMRegistrar): the device
// and manifest checks accept; register issues an id on the spot and keeps it in SharedPreferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GCMRegistrar {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String senderId) {
		prefs(context).edit().putString("regId", senderId + ":" + UUID.randomUUID()).commit();
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}
}
