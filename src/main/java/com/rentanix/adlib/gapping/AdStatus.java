package com.rentanix.adlib.gapping;

import java.util.Date;

/**
 * The last outcome of an ad request, kept by PakDownloader per URL.
 */
public final class AdStatus {

	public boolean success;
	public int errorCode;
	public String content;
	public Date date;
	public int interval;
	// index into PlatformConstants.NETWORK_INTERVAL
	public int networkIndex;
}
