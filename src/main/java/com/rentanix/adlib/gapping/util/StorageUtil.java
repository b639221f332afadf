package com.rentanix.adlib.gapping.util;

public final class StorageUtil {

	// the app's files folder + "/adlib", set by AdlibManagerCore
	public static String basePath;
}
