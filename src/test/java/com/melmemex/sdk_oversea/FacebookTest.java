/*
 * Exercises the Facebook flows through the SDK's web sign-in screens. signIn reads the URL the
 * screen's WebView last loaded and requests that path from accounts.example as the chosen Facebook
 * user, without following redirects. It then hands the redirect's Location to the WebView's client
 * as if the browser had followed it. returnResult forwards a closed screen's result to its caller.
 * The tests cover login followed by unbind and rebind from the profile, a guest completing the
 * account through Facebook, and facebookShare before and after binding, with SDKManager's share
 * listener swapped by reflection.
 */
package com.melmemex.sdk_oversea;

import static com.brimemex.projectx.jp.Game.click;
import static com.brimemex.projectx.jp.Game.view;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brimemex.projectx.jp.Game;
import com.brimemex.projectx.jp.MainActivity;
import com.brimemex.projectx.jp.SDKManager;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

/**
 * Facebook sign-in, bind, unbind and guest completion through the sign-in pages (job 6), and
 * facebookShare (job 13). Robolectric's WebView loads nothing, so signIn plays its part.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    @Test
    public void facebookLoginThenUnbindAndBindFromProfile() throws Exception {
        MainActivity game = Game.start();
        game.login();
        Activity start = Game.nextScreen();
        click(start, "lib_facebook_login");
        Activity web = Game.nextScreen();
        signIn(web, "Ann");
        returnResult(start, web);
        Game.awaitUnity("loginSuccess");
        PlatformServer.User ann = PlatformServer.findUser("Ann");
        assertEquals(ann.userId, EvdavanPlatform.getInstance().getCurrentAccount(game).getUserId());
        // Platform 1 marks the saved account as a Facebook login; the guest completion test
        // expects the same value.
        assertEquals(1, EvdavanPlatform.getInstance().getCurrentAccount(game).getPlatform());

        game.startAccountHome();
        Activity home = Game.nextScreen();
        // From the account home these two taps open the Facebook setting screen, which shows the
        // bound name.
        click(home, "lib_base_top_right");
        click(home, "lib_rl_facebook");
        Activity setting = Game.nextScreen();
        assertEquals("Ann", text(setting, "lib_bind_account"));
        ann.password = "secret"; // the server unbinds only an account that keeps an email sign-in
        click(setting, "lib_change_bind");
        // After unbinding, the setting screen shows the bind button in place of the name, and the
        // wait polls for it; the server record and the saved account both lose the name.
        Game.await(() -> view(setting, "lib_bind") != null);
        assertNull(ann.facebook);
        assertEquals("", EvdavanPlatform.getInstance().getCurrentAccount(game).getFacebook());

        // A name linked to another account is refused and the bind screen returns.
        page("toFBLogin?appId=" + Game.APP_ID + "&fb=Zed");
        click(setting, "lib_bind");
        signIn(setting, "Zed");
        Game.await(() -> view(setting, "lib_bind") != null);
        assertEquals("this Facebook account is linked to another account", ShadowToast.getTextOfLatestToast());
        click(setting, "lib_bind");
        signIn(setting, "Bob");
        Game.await(() -> view(setting, "lib_bind_account") != null);
        assertEquals("Bob", text(setting, "lib_bind_account"));
        assertEquals("Bob", ann.facebook);
        assertEquals("Bob", EvdavanPlatform.getInstance().getCurrentAccount(game).getFacebook());
    }

    @Test
    public void guestCompletesAccountThroughFacebook() throws Exception {
        MainActivity game = Game.start();
        loginAsGuest(game);
        long userId = EvdavanPlatform.getInstance().getCurrentAccount(game).getUserId();
        game.startAccountHome();
        Activity home = Game.nextScreen();
        click(home, "lib_perfect_by_facebook");
        Activity web = Game.nextScreen();
        signIn(web, "Cid");
        returnResult(home, web);
        // The server marks the completed account with source 1 and the Facebook name.
        assertEquals(1, PlatformServer.user(userId).source);
        assertEquals("Cid", PlatformServer.user(userId).facebook);
        assertEquals(1, EvdavanPlatform.getInstance().getCurrentAccount(game).getPlatform());
        assertEquals("Cid", EvdavanPlatform.getInstance().getCurrentAccount(game).getNick());
        // Waits until the home screen shows lib_personCenter_orderMore_textView, the layout this
        // test expects once the account is complete.
        Game.await(() -> view(home, "lib_personCenter_orderMore_textView") != null);
    }

    @Test
    public void facebookShareSendsUnboundAccountToBindAndPostsForBoundOne() throws Exception {
        MainActivity game = Game.start();
        loginAsGuest(game);
        List<Integer> codes = new ArrayList<>();
        // Records what SDKManager's own (silent) share listener is told.
        Field instance = SDKManager.class.getDeclaredField("instance");
        Field listener = SDKManager.class.getDeclaredField("shareListener");
        instance.setAccessible(true);
        listener.setAccessible(true);
        // The original listener is kept here and put back in finally, so later tests in the same
        // process get it again.
        Object silent = listener.get(instance.get(null));
        listener.set(instance.get(null), (EvdavanPlatform.OnShareListener) codes::add);
        try {
            shareUnboundThenBound(game, codes);
        } finally {
            listener.set(instance.get(null), silent);
        }
    }

    private static void shareUnboundThenBound(MainActivity game, List<Integer> codes) throws Exception {
        game.facebookShare();
        // An unbound guest gets PLATFORM_SHARE_FAIL at once, and the setting screen with the bind
        // button opens instead.
        assertEquals(List.of(ResponseCode.PLATFORM_SHARE_FAIL), codes);
        Activity setting = Game.nextScreen();
        assertNotNull(view(setting, "lib_bind"));
        click(setting, "lib_bind");
        signIn(setting, "Dee");
        Game.await(setting::isFinishing);
        // Binding alone posts nothing, so the share records stay empty until the second call.
        assertTrue(PlatformServer.records("share").isEmpty());

        codes.clear();
        game.facebookShare();
        // The bound share reports asynchronously; code 0 comes with a "Shared" toast and one
        // recorded post.
        Game.await(() -> !codes.isEmpty());
        assertEquals(List.of(0), codes);
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());
        Map<String, String> share = PlatformServer.records("share").get(0);
        assertEquals("Dee", share.get("facebook"));
        assertEquals("link", share.get("link"));
    }

    private static void loginAsGuest(MainActivity game) {
        game.login();
        click(Game.nextScreen(), "lib_start_account_quick_start");
        Game.awaitUnity("loginSuccess");
    }

    /**
     * Plays the web view on screen: the page it loaded is opened as Facebook user fb and the
     * redirect is handed to its web view client.
     */
    private static void signIn(Activity screen, String fb) throws Exception {
        Game.idle();
        WebView web = (WebView) view(screen, "lib_webview");
        String url = shadowOf(web).getLastLoadedUrl();
        // Keeps the path from "/to" on; for example, a URL ending in "/toFBLogin?appId=X" becomes
        // "toFBLogin?appId=X&fb=Ann", which relies on the URL already having a query.
        String callback = page(url.substring(url.indexOf("/to") + 1) + "&fb=" + fb);
        // The callback goes straight to shouldOverrideUrlLoading, since Robolectric's WebView
        // never navigates.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
    }

    /** Opens a sign-in page as the browser would and returns where it redirects. */
    private static String page(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://accounts.example/" + path).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read directly.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        return location;
    }

    /** Hands the result of screen, once it closes, to the caller that started it. */
    private static void returnResult(Activity caller, Activity screen) {
        Game.await(screen::isFinishing);
        // Forwards the screen's own result code and data, where finishLogin in the email tests
        // passes RESULT_OK with null data.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Idling lets the caller handle the result before the assertions run.
        Game.idle();
    }

    private static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }
}
