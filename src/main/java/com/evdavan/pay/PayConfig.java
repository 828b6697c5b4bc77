/*
 * Plain settings object for the payment side. ConfigStore serializes it whole with Gson, which
 * reads private fields directly, so debugLog and channelId are stored and restored even though
 * they have no getters.
 */
package com.evdavan.pay;

public class PayConfig {

	private boolean debugLog;
	private int appId;
	private String appKey;
	private int channelId;
	/**
	 * Holds whatever int the caller passes. BasePayManager.setConfig keeps a stored value over a
	 * newly supplied one.
	 */
	private int screenOrientation;
	private boolean fullScreen;

	public final int getAppId() {
		return appId;
	}

	public final void setAppId(int appId) {
		this.appId = appId;
	}

	public final void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public final void setDebugLog(boolean debugLog) {
		this.debugLog = debugLog;
	}

	public final String getAppKey() {
		return this.appKey;
	}

	public final void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public final int getScreenOrientation() {
		return this.screenOrientation;
	}

	public final void setScreenOrientation(int screenOrientation) {
		this.screenOrientation = screenOrientation;
	}

	public final boolean isFullScreen() {
		return this.fullScreen;
	}

	public final void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	@Override
	public String toString() {
		return "Config{" +
				"isDebugLog=" + debugLog +
				", appId=" + appId +
				", appKey='" + appKey + '\'' +
				", channelId=" + channelId +
				", screenOrientation=" + screenOrientation +
				", isFullScreen=" + fullScreen +
				'}';
	}
}
