/*
 * Sends every message to Android's log under the tag "Adlib", each with a "[SimpleClassName] "
 * prefix, or none when the class is null.
 */
package com.rentanix.adlib.util;

import android.util.Log;

public final class LogUtil {

	private static final String TAG = "Adlib";

	private static LogUtil instance = null;

	public static LogUtil getInstance() {
		if (instance == null)
			instance = new LogUtil();
		return instance;
	}

	private static String prefix(Class<?> c) {
		return (c == null) ? "" : "[" + c.getSimpleName() + "] ";
	}

	public final void log(Class<?> c, String msg) {
		Log.v(TAG, prefix(c) + msg);
	}

	public final void debug(Class<?> c, String msg) {
		Log.d(TAG, prefix(c) + msg);
	}

	public final void info(Class<?> c, String msg) {
		Log.i(TAG, prefix(c) + msg);
	}

	public final void error(Class<?> c, String msg) {
		Log.e(TAG, prefix(c) + msg);
	}

	public final void error(Class<?> c, Throwable t) {
		// Passing the Throwable makes Log print its stack trace after the message.
		Log.e(TAG, prefix(c) + t, t);
	}

	public final void logException(Class<?> c, Exception e) {
		Log.w(TAG, prefix(c) + e, e);
	}

	public final void exception(Class<?> c, Exception e) {
		// Logs at error level, while logException logs the same text at warning level.
		error(c, e);
	}
}
