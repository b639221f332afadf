package com.rentanix.adlib.platform;

public final class PlatformConstants {

	// seconds to wait before asking again after 1, 2, 3 network failures in a row
	public static final int[] NETWORK_INTERVAL = { 60, 300, 1800 };
}
