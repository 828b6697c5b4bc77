// Stand-in for Noah's SDK: connect, commit and GUID answer their listeners at once (900 ok,
// 901 fail, 800 unconnected, 600 already committed); getBanner gives a plain text view.
// Public fields record what it was given.
package jp.noahapps.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Noah {

    public interface OnConnectedListener { void onConnect(int status); }
    public interface OnCommittedListener { void onCommit(int status, String actionId); }
    public interface OnGUIDListener { void onGUID(int status); }
    public interface OnBannerListener { void onBanner(int status); }
    public interface OnBannerViewListener { void onBannerView(int status, View banner); }

    public static boolean debugMode;
    public static boolean connected;
    /** Number of connect calls, and the app id and secret of the last one. */
    public static int connects;
    public static String appId, secret;
    /** Action ids committed while connected, in order. */
    public static final List<String> commits = new CopyOnWriteArrayList<>();
    /** 400 down or 401 up; 0 before any setBannerEffect. */
    public static int bannerEffect;
    /** Layout id of the last getBanner, and the banner now shown (null once closed). */
    public static int bannerLayoutId;
    public static View banner;
    public static String guid;
    /** GUID and orientation of the last startOfferActivity; offers counts the calls. */
    public static int offers;
    public static String offerGuid;
    public static int offerOrientation;

    private static Context context;
    private static OnConnectedListener connectedListener;
    private static OnCommittedListener committedListener;
    private static OnGUIDListener guidListener;
    private static OnBannerViewListener bannerViewListener;

    public static void setDebugMode(boolean on) { debugMode = on; }
    public static boolean isDebugMode() { return debugMode; }
    public static boolean isConnect() { return connected; }

    public static void setOnConnectedListener(OnConnectedListener l) { connectedListener = l; }
    public static void setOnCommittedListener(OnCommittedListener l) { committedListener = l; }
    public static void setOnGUIDListener(OnGUIDListener l) { guidListener = l; }
    public static void setOnBannerListener(OnBannerListener l) { }
    public static void setOnBannerViewListener(OnBannerViewListener l) { bannerViewListener = l; }

    /** Succeeds when an app id and secret are given. */
    public static void connect(Context ctx, String id, String key, int unused) {
        connects++;
        context = ctx;
        appId = id;
        secret = key;
        connected = id != null && !id.isEmpty() && key != null && !key.isEmpty();
        if (connectedListener != null) connectedListener.onConnect(connected ? 900 : 901);
    }

    /** Each action counts once; a repeat answers 600. */
    public static void commit(String actionId) {
        int status = !connected ? 800 : commits.contains(actionId) ? 600 : 900;
        if (status == 900) commits.add(actionId);
        if (committedListener != null) committedListener.onCommit(status, actionId);
    }

    public static void setGUID(String id) {
        if (connected) guid = id;
        if (guidListener != null) guidListener.onGUID(connected ? 900 : 800);
    }

    public static void setBannerEffect(int effect) { bannerEffect = effect; }

    /** A plain view standing for the banner; null when not connected. */
    public static View getBanner(int layoutId) {
        bannerLayoutId = layoutId;
        if (!connected) {
            if (bannerViewListener != null) bannerViewListener.onBannerView(800, null);
            return null;
        }
        TextView view = new TextView(context);
        view.setText("Noah banner");
        banner = view;
        if (bannerViewListener != null) bannerViewListener.onBannerView(900, view);
        return view;
    }

    /** Takes the shown banner off the screen. */
    public static void closeBanner() {
        if (banner != null && banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = null;
    }

    public static void startOfferActivity(String userGuid, int orientation) {
        offers++;
        offerGuid = userGuid;
        offerOrientation = orientation;
    }
}
