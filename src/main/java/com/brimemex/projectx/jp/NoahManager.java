/*
 * Singleton facade over the Noah SDK: init stores the app credentials, context and debug flag,
 * registers this one object as all five Noah listeners, then starts a connection. A connect
 * callback with tag 900 commits the configured action id, while tag 901 triggers a reconnect, at
 * most three in a row, with connect_retry shared across callbacks as the counter. The other
 * callbacks only write debug logs. init has to run before anything that needs appInfo, since
 * connect and onConnect read it, while the banner and offer methods forward straight to Noah.
 */
package com.brimemex.projectx.jp;

import android.content.Context;
import android.util.Log;
import android.view.View;

import jp.noahapps.sdk.Noah;

public class NoahManager implements Noah.OnConnectedListener, Noah.OnCommittedListener, Noah.OnBannerListener, Noah.OnBannerViewListener, Noah.OnGUIDListener {

    private static final String TAG = "NoahManager";

    /**
     * Created eagerly with the class; the private constructor leaves getInstance as the only way
     * to reach it.
     */
    private final static NoahManager INSTANCE = new NoahManager();
    /**
     * Counts reconnects since the last success; onConnect sets it back to 0 on success and after
     * the third failed retry.
     */
    private int connect_retry;

    private NoahAppInfo appInfo;
    private Context context;
    private boolean isDebugMode;
    /**
     * Kept only so openOfferActivity can pass it on; it stays null until setGuid is called.
     */
    private String gameUserId;

    private NoahManager() {}

    // -------------- class and interface define start --------------

    public static class NoahAppInfo {
        /**
         * app_id and secret_key go into every Noah.connect call, and action_id is what onConnect
         * commits after a successful connect.
         */
        private final String app_name;
        private final String app_id;
        private final String secret_key;
        private final String action_id;

        public NoahAppInfo(String app_name, String app_id, String secret_key, String action_id) {
            this.app_name = app_name;
            this.app_id = app_id;
            this.secret_key = secret_key;
            this.action_id = action_id;
        }

        public String getApp_name() {
            return app_name;
        }

        public String getApp_id() {
            return app_id;
        }

        public String getSecret_key() {
            return secret_key;
        }

        public String getAction_id() {
            return action_id;
        }
    }

    // -------------- class and interface define end --------------

    // -------------- public method --------------

    public static NoahManager getInstance() {
        return INSTANCE;
    }

    /**
     * Listeners are registered before connect() so the result of this connection reaches
     * onConnect; a null appInfo or context throws IllegalArgumentException before any field
     * changes.
     */
    public void init(NoahAppInfo appInfo, Context context, boolean debugModeOpen) {
        if (appInfo == null || context == null) {
            throw new IllegalArgumentException("appInfo or context can't be null!");
        }
        this.appInfo = appInfo;
        this.context = context;
        this.isDebugMode = debugModeOpen;
        Noah.setDebugMode(isDebugMode);
        Noah.setOnConnectedListener(this);
        Noah.setOnCommittedListener(this);
        Noah.setOnGUIDListener(this);
        Noah.setOnBannerListener(this);
        Noah.setOnBannerViewListener(this);
        connect();
    }

    private void connect() {
        if (appInfo == null) throw new IllegalStateException("not init NoahManager!");
        // Skips the call when Noah already reports a connection, so a second init does not start a
        // second connect.
        if (!Noah.isConnect()) {
            Noah.connect(context, appInfo.getApp_id(), appInfo.getSecret_key(), 0);
        }
    }

    public boolean isConnected() {
        return Noah.isConnect();
    }

    /**
     * Reads the flag back from Noah, while log() checks the isDebugMode field set in init.
     */
    public boolean isDebugMode() {
        return Noah.isDebugMode();
    }


    public void setBannerChangeDownAnimation() {
        Noah.setBannerEffect(400);
    }

    public void setBannerChangeUpAnimation() {
        Noah.setBannerEffect(401);
    }

    public View getBanner(int bannerSize) {
        return Noah.getBanner(bannerSize);
    }

    public void closeBanner() {
        Noah.closeBanner();
    }

    public void setGuid(String gameUserId) {
        this.gameUserId = gameUserId;
        Noah.setGUID(gameUserId);
    }

    /**
     * Passes whatever gameUserId setGuid last stored, or null if setGuid has not been called.
     */
    public void openOfferActivity(int noahOrientationTag) {
        Noah.startOfferActivity(gameUserId, noahOrientationTag);
    }


    // -------------- callback method --------------

    @Override
    public void onConnect(int tag) {
        // Retry trace: the first 901 raises connect_retry from 0 to 1 and reconnects, the next two
        // raise it to 2 and 3, and a fourth 901 finds 3, resets it to 0 and stops, so at most
        // three reconnects follow one failure. The retry calls Noah.connect directly, without
        // connect()'s isConnect check.
        switch (tag) {
            case 900:
                log("onConnect()  STATUS_SUCCESS ");
                connect_retry = 0;
                Noah.commit(appInfo.getAction_id());
                break;
            case 901:
                // retry the connection up to 3 times
                if (connect_retry < 3) {
                    connect_retry++;
                    Noah.connect(context, appInfo.getApp_id(), appInfo.getSecret_key(), 0);
                    log("onConnect()  STATUS_FAILURE retry=" + connect_retry);

                } else {
                    connect_retry = 0;
                    log("onConnect()  STATUS_FAILURE:retry but failed!");

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCommit(int tag, String actionId) {
        // This callback and the ones below only log their tag in debug mode; tags outside the
        // listed cases are dropped without a log.
        switch (tag) {
            case 800:
                log("onCommit()  STATUS_UNCONNECTED");
                break;
            case 900:
                log("onCommit()  STATUS_SUCCESS");
                break;
            case 901:
                log("onCommit()  STATUS_FAILURE");
                break;
            case 600:
                log("onCommit()  STATUS_COMMIT_OVER");
                break;
            default:
                break;
        }
    }

    @Override
    public void onGUID(int tag) {
        switch (tag) {
            case 800:
                log("onGUID()  STATUS_UNCONNECTED");
                break;
            case 900:
                log("onGUID()  STATUS_SUCCESS");
                break;
            case 901:
                log("onGUID()  STATUS_FAILURE");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBannerView(int tag, View bannerView) {
        switch (tag) {
            case 800:
                log("onBannerView()  STATUS_UNCONNECTED");
                break;
            case 900:
                log("onBannerView()  STATUS_SUCCESS");

                break;
            case 901:
                log("onBannerView()  STATUS_FAILURE");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBanner(int tag) {
        switch (tag) {
            case 800:
                log("onBanner()  STATUS_UNCONNECTED");
                break;
            case 900:
                log("onBanner()  STATUS_SUCCESS");
                break;
            case 901:
                log("onBanner()  STATUS_FAILURE");
                break;
            default:
                break;
        }
    }

    // -------------- private method --------------
    private void log(String logMsg) {
        // Output depends on the field set in init, so nothing is logged before init or when init
        // was called with debugModeOpen false.
        if (isDebugMode) Log.d(TAG, logMsg);
    }
}
