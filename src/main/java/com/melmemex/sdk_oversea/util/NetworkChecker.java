package com.melmemex.sdk_oversea.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.melmemex.sdk_oversea.pay.util.NetworkUtils;

/**
 * Process-wide network checks for the SDK, done by pay.util.NetworkUtils. It also holds a Wi-Fi
 * lock while an account is logged in, when the game has enabled that (setOpenWifiPowerLock).
 */
public final class NetworkChecker {
    private static NetworkChecker instance;

    private final Context context;
    private final NetworkUtils networkUtils;
    private WifiManager.WifiLock wifiLock;
    private boolean wifiLockEnabled;
    private boolean loggedIn;

    private NetworkChecker(Context context) {
        this.context = context.getApplicationContext();
        this.networkUtils = NetworkUtils.getInstance(this.context);
    }

    public static synchronized NetworkChecker getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkChecker(context);
        }
        return instance;
    }

    /** True when a network is connected. Shows nothing. */
    public boolean isNetworkAvailable() {
        return networkUtils.getNetworkType() != -1;
    }

    /** Like isNetworkAvailable, but toasts "check_network" when offline. */
    public boolean checkNetwork() {
        return networkUtils.checkNetwork();
    }

    public synchronized void onLoginSuccess() {
        loggedIn = true;
        updateWifiLock();
    }

    public synchronized void onLogout() {
        loggedIn = false;
        updateWifiLock();
    }

    /** Enables or disables the Wi-Fi lock; it takes effect at once if an account is logged in. */
    public synchronized void setWifiPowerLockEnabled(boolean enabled) {
        wifiLockEnabled = enabled;
        updateWifiLock();
    }

    /** Holds the lock (WAKE_LOCK permission) exactly while enabled and logged in. */
    private void updateWifiLock() {
        if (wifiLockEnabled && loggedIn) {
            if (wifiLock == null) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager == null) {
                    return;
                }
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "sdk_oversea");
                wifiLock.setReferenceCounted(false);
            }
            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        } else if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }
}
