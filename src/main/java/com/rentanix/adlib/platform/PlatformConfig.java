/*
 * Reads the platform settings from the answer JSON once at construction and exposes them
 * read-only. Only engine path and version can change afterwards, through setters; they start as ""
 * and 0. The static mode flags belong to the class, not to any one answer.
 */
package com.rentanix.adlib.platform;

import org.json.JSONObject;

/**
 * Platform settings from the platform answer.
 */
public final class PlatformConfig {

	// 0 live, 1 test
	public static int SDK_NATIVE_AD_MODE = 0;
	/**
	 * Static and public, so any code can switch a mode; each new PlatformConfig leaves them as
	 * they are.
	 */
	public static int SDK_EXCHANGE_AD_MODE = 0;
	public static int SDK_GAPPING_AD_MODE = 0;

	private String engineUrl;
	private int engineLength;
	private String replayButtonUrl;
	private String vibrateButtonUrl;
	private String soundOnButtonUrl;
	private String soundOffButtonUrl;
	private String closeButtonUrl;
	private boolean wifiOnly;
	private String enginePath = "";
	private int engineVersion = 0;

	/**
	 * org.json's opt getters fill gaps: a missing key gives "" for strings, 0 for "engine_length"
	 * and false for "wifi_only".
	 */
	PlatformConfig(JSONObject data) {
		engineUrl = data.optString("engine_url");
		engineLength = data.optInt("engine_length");
		replayButtonUrl = data.optString("replay_button_url");
		vibrateButtonUrl = data.optString("vibrate_button_url");
		soundOnButtonUrl = data.optString("soundon_button_url");
		soundOffButtonUrl = data.optString("soundoff_button_url");
		closeButtonUrl = data.optString("close_button_url");
		wifiOnly = data.optBoolean("wifi_only");
	}

	public final String getEngineUrl() {
		return engineUrl;
	}

	public final int getEngineLength() {
		return engineLength;
	}

	public final String getReplayButtonUrl() {
		return replayButtonUrl;
	}

	public final String getVibrateButtonUrl() {
		return vibrateButtonUrl;
	}

	public final String getSoundOnButtonUrl() {
		return soundOnButtonUrl;
	}

	public final String getSoundOffButtonUrl() {
		return soundOffButtonUrl;
	}

	public final String getCloseButtonUrl() {
		return closeButtonUrl;
	}

	public final boolean isWifiOnly() {
		return wifiOnly;
	}

	public final String getEnginePath() {
		return enginePath;
	}

	public final void setEnginePath(String enginePath) {
		this.enginePath = enginePath;
	}

	public final int getEngineVersion() {
		return engineVersion;
	}

	public final void setEngineVersion(int engineVersion) {
		this.engineVersion = engineVersion;
	}
}
