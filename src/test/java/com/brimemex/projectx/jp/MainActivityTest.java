package com.brimemex.projectx.jp;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import it.partytrack.sdk.Track;
import java.util.List;
import jp.ART.android.ArtAdManager;
import jp.ART.android.ArtLtvManager;
import jp.noahapps.sdk.Noah;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Start, ads/analytics, device information and lifecycle messages of MainActivity (jobs 1, 17, 18). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.MemoryShadow.class)
public class MainActivityTest {

    /** Robolectric gives no per-process memory figures; this one gives a blank record per pid. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            return new Debug.MemoryInfo[] {new Debug.MemoryInfo()};
        }
    }

    private MainActivity activity;

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        Track.appId = 0;
        Track.payments.clear();
        Track.events.clear();
        Noah.connected = false;
        Noah.commits.clear();
        ArtAdManager.conversions = 0;
        ArtLtvManager.ltvConversions.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void onCreateSetsUpTrackNoahArtAndKeepsScreenOn() {
        assertEquals(Constant.trackID, Track.appId);
        assertEquals(Constant.trackKey, Track.appKey);
        assertTrue(Noah.isConnect());
        assertEquals(List.of(Constant.actionID), Noah.commits);
        assertEquals(1, ArtAdManager.conversions);
        assertEquals(List.of(1), ArtLtvManager.ltvConversions);
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void partyTrackCallsReachTrack() {
        activity.partyTrackPayment("gem", 1.5f, 2);
        activity.partyTrackEvent(7);
        assertEquals(List.of("gem 1.5 JPY x2"), Track.payments);
        assertEquals(List.of(7), Track.events);
    }

    @Test
    public void noahBannerShowsAndClosesAndWallOpens() {
        assertTrue(activity.noahViewCreate(42, 1));
        assertEquals(401, Noah.bannerEffect);
        assertEquals(42, Noah.bannerLayoutId);
        View banner = Noah.banner;
        assertSame(activity.findViewById(android.R.id.content), banner.getParent());
        activity.noahViewClose();
        assertNull(banner.getParent());
        NoahManager.getInstance().setGuid("user-1");
        activity.noahWall(1);
        assertEquals("user-1", Noah.offerGuid);
        assertEquals(1, Noah.offerOrientation);
    }

    @Test
    public void apnTypeFollowsTheActiveNetwork() {
        ShadowConnectivityManager connectivity =
                shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class));
        connectivity.setActiveNetworkInfo(network(TYPE_WIFI, null));
        assertEquals(1, activity.getAPNType());
        connectivity.setActiveNetworkInfo(network(TYPE_MOBILE, "CMNET"));
        assertEquals(3, activity.getAPNType());
        connectivity.setActiveNetworkInfo(network(TYPE_MOBILE, "internet"));
        assertEquals(2, activity.getAPNType());
        connectivity.setActiveNetworkInfo(null);
        assertEquals(-1, activity.getAPNType());
    }

    private static NetworkInfo network(int type, String extraInfo) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(extraInfo);
        return info;
    }

    @Test
    public void memInfoPutsEachFigureOnItsOwnLine() {
        String[] lines = activity.getMemInfo().split("\n");
        assertEquals(6, lines.length);
        assertEquals(" dalvikPss:0", lines[1]);
    }

    @Test
    public void memoryWarningsReachUnity() {
        activity.onLowMemory();
        activity.onTrimMemory(40);
        activity.onTrimMemory(60);
        assertEquals(List.of("onLowMemory", "onTrimMemory"), UnityPlayer.messages);
    }

    @Test
    public void menuPlatformChannelAndStorage() {
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
        assertEquals(505, activity.getSDKPlatform());
        assertEquals(1, activity.getChannelId());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().toString(), activity.getExternalStorageDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(activity.getExternalStorageDirectory());
    }
}
