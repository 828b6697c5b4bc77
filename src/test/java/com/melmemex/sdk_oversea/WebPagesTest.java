/*
 * Checks which URL each web entry point of the game activity opens, using the forum, support and
 * assess URLs saved at start from the stub server. loaded reads the last URL Robolectric recorded
 * on the lib_webview of the screen that was just opened. The assess test checks the no-browser
 * case first, because the package manager has no activity for ACTION_VIEW until the test adds a
 * ResolveInfo.
 */
package com.melmemex.sdk_oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.brimemex.projectx.jp.Game;
import com.brimemex.projectx.jp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

/** Web pages (job 15): forum and support in the in-app web view, the assess page outside. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private static String loaded(Activity screen) {
        // Resolves lib_webview by name through getIdentifier, then asks the WebView's shadow for
        // the URL last passed to it.
        WebView web = screen.findViewById(screen.getResources().getIdentifier("lib_webview", "id", screen.getPackageName()));
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void forumAndSupportOpenTheSavedUrlsInTheWebView() {
        MainActivity game = Game.start();
        // startForum and bbsWeb both open the saved bbs URL. customerSuppor and startWebView both
        // open the cs URL, and startWebView's argument does not change what is loaded.
        game.startForum();
        assertEquals("https://bbs.example/", loaded(Game.nextScreen()));
        game.bbsWeb();
        assertEquals("https://bbs.example/", loaded(Game.nextScreen()));
        game.customerSuppor();
        assertEquals("https://cs.example/", loaded(Game.nextScreen()));
        game.startWebView("ignored");
        assertEquals("https://cs.example/", loaded(Game.nextScreen()));
    }

    @Test
    public void anEmptySavedUrlIsFetchedAgain() {
        MainActivity game = Game.start();
        // Removing the key leaves the saved bbs URL empty. The server is then given a different
        // bbs URL, so a refetch can be told apart from the old value.
        game.getSharedPreferences("preference_app_info", 0).edit().remove("KEY_APP_BBS_URL").commit();
        PlatformServer.setAppUrls(Game.APP_ID, "https://cs.example/", "https://bbs2.example/", "https://assess.example/");
        game.startForum();
        Game.nextScreen();
        // The refetch finishes in the background, so the test waits for the new URL to be saved
        // instead of checking the page.
        Game.await(() -> PreferencesManager.getBbsUrl(game).equals("https://bbs2.example/"));
    }

    @Test
    public void assessOpensTheSavedUrlOutsideOrToastsWithoutAnApp() {
        MainActivity game = Game.start();
        game.assessWeb();
        Game.idle();
        // No activity resolves the view intent yet, so assessWeb only shows this toast and starts
        // nothing.
        assertEquals("No app store is installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://assess.example/"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "browser.example.Browser";
        // Registering a resolver for exactly this intent makes the URL openable; the activity then
        // started carries ACTION_VIEW and the saved assess URL as its data.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(view, browser);
        game.assessWeb();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://assess.example/", started.getDataString());
    }
}
