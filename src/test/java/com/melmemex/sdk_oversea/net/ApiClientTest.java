/*
 * Tests ApiClient against the stub platform server, which is started once for the class and given
 * the app id, the key and three URLs. The first test goes through initSDK and polls preferences.
 * The others call CorePlatform.init directly, so each request is signed with the key given there.
 * In the codes checked, 0 is success, 10004 an unknown token, and 1 a wrong sign.
 */
package com.melmemex.sdk_oversea.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.brimemex.projectx.jp.MainActivity;
import com.melmemex.sdk_oversea.CorePlatform;
import com.melmemex.sdk_oversea.PreferencesManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PlatformServer;

/** App URLs fetched at initSDK (job 2), and the server's sign and token checks ApiClient rests on. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /** The app id and key SDKManager initialises with, as registered on the platform. */
    private static final int APP_ID = 0;
    private static final String APP_KEY = "YOUR_APP_KEY";

    @BeforeClass
    public static void startServer() {
        // Started and registered once before all tests; each test then sets up CorePlatform with
        // its own key.
        PlatformServer.start();
        PlatformServer.registerApp(APP_ID, APP_KEY);
        PlatformServer.setAppUrls(APP_ID, "https://cs.example/", "https://bbs.example/", "https://assess.example/");
    }

    @Test
    public void initSdkSavesTheAppUrlsTheServerReturns() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.initSDK();
        Context context = activity.getApplicationContext();
        // the URLs are fetched on a thread of their own
        for (int i = 0; i < 200 && PreferencesManager.getAssessUrl(context).isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("https://cs.example/", PreferencesManager.getCsUrl(context));
        assertEquals("https://bbs.example/", PreferencesManager.getBbsUrl(context));
        assertEquals("https://assess.example/", PreferencesManager.getAssessUrl(context));
    }

    @Test
    public void serverRefusesAnUnknownTokenAndAWrongSign() {
        Context context = Robolectric.buildActivity(MainActivity.class).setup().get().getApplicationContext();
        CorePlatform.getInstance().init(context, APP_ID, APP_KEY, 1);
        // A token the server never issued is refused with 10004, while a correctly signed
        // getAppUrl gets 0.
        assertEquals(10004, new ApiClient(context).validateSession(12345, "unknown-token").getCode());
        assertEquals(0, new ApiClient(context).getAppUrl().getCode());
        // Only the key differs, so the sign changes, and the same getAppUrl request that returned
        // 0 now returns 1.
        CorePlatform.getInstance().init(context, APP_ID, "NOT_THE_APP_KEY", 1);
        assertEquals(1, new ApiClient(context).getAppUrl().getCode());
    }

    @Test
    public void signedRequestGoesOutWithoutThePhoneStateRight() {
        Context context = RuntimeEnvironment.getApplication();
        // With the phone-state right denied, the signed request must still be built and accepted
        // with code 0.
        shadowOf(context.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        CorePlatform.getInstance().init(context, APP_ID, APP_KEY, 1);
        assertEquals(0, new ApiClient(context).getAppUrl().getCode());
    }
}
