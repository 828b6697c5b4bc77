/*
 * Keeps a payment config and the signed-in user for subclasses. The config is cached in memory and
 * loaded lazily through ConfigStore; each setter changes one field and then saves the whole object
 * back. The user id and token are held in memory only. logout drops them, clears the proxy's
 * parameters, and then calls the logout listener saved earlier.
 */
package com.evdavan.pay;

import android.content.Context;

public abstract class BasePayManager {

	private UserInfo2 userInfo;

	private Context context;

	private PayConfig config;

	private OnLogoutListener logoutListener;

	/**
	 * Returns false only when no config is cached and ConfigStore also returns null, for example
	 * with no context or no stored entry. Callers then skip their work or return 0 or "".
	 */
	private boolean ensureConfigLoaded() {
		if (this.config == null) {
			this.config = ConfigStore.loadConfig(this.context);
			return this.config != null;
		} else {
			return true;
		}
	}

	public final int getAppId() {
		return !this.ensureConfigLoaded() ? 0 : this.config.getAppId();
	}

	public final void setScreenOrientation(int screenOrientation) {
		if (this.ensureConfigLoaded()) {
			this.config.setScreenOrientation(screenOrientation);
			ConfigStore.saveConfig(this.context, this.config);
		}
	}

	public final void saveUserInfo(long userId, String userToken, OnLogoutListener logoutListener) {
		if (this.userInfo == null) {
			this.userInfo = new UserInfo2();
		}

		this.userInfo.setUserId(userId);
		this.userInfo.setUserToken(userToken);
		// A null listener keeps the one saved earlier rather than clearing it.
		if (logoutListener != null) {
			this.logoutListener = logoutListener;
		}

	}

	public void onInit(Context context, PayInfo payInfo, long userId, String userToken,
			OnLogoutListener logoutListener, PayResultListener payResultListener) {
	}

	public void setConfig(PayConfig config) {
		this.config = config;
		// Stored full-screen and orientation values replace those in the passed config. A later
		// setConfig therefore keeps what setFullScreen or setScreenOrientation saved.
		PayConfig stored = ConfigStore.loadConfig(this.context);
		if (stored != null) {
			this.config.setFullScreen(stored.isFullScreen());
			this.config.setScreenOrientation(stored.getScreenOrientation());
		}

		ConfigStore.saveConfig(this.context, this.config);
	}

	public final void setFullScreen(boolean fullScreen) {
		if (this.ensureConfigLoaded()) {
			this.config.setFullScreen(fullScreen);
			ConfigStore.saveConfig(this.context, this.config);
		}
	}

	public final String getAppKey() {
		return !this.ensureConfigLoaded() ? "" : this.config.getAppKey();
	}

	public void setDebugLog(boolean isDebugLog) {
		if (this.ensureConfigLoaded()) {
			this.config.setDebugLog(isDebugLog);
			ConfigStore.saveConfig(this.context, this.config);
		}
	}

	public final long getUserId() {
		return this.userInfo == null ? 0L : this.userInfo.getUserId();
	}

	public final String getUserToken() {
		return this.userInfo == null ? "" : this.userInfo.getUserToken();
	}

	public final void logout() {
		this.userInfo = null;
		PayProxy.getInstance().clearParams();
		if (this.logoutListener != null) {
			this.logoutListener.onLogout();
		}
	}

	public interface PayResultListener {

		void onResult(int code);
	}

	public interface OnLogoutListener {

		void onLogout();
	}
}
