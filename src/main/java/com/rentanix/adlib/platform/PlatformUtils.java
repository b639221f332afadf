/*
 * Turns a URL into a 32-digit hex MD5 key for caches.
 */
package com.rentanix.adlib.platform;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class PlatformUtils {

	// the MD5 of the url, in hex
	public static String toCacheKey(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// Signum 1 keeps the digest value positive, and %032x restores any leading zeros.
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			// If hashing fails, the raw url serves as the key.
			return url;
		}
	}
}
