/*
 * Drives push registration and notification clicks through the game activity against stub
 * services. googleNotification registers with the GoogleCloudMessaging stub, whose static
 * registrations list records every id handed out. PreferencesManager keeps that id together with
 * the app version it was made under. The first test must run its steps in order: the login only
 * reports the id already saved, and the final re-registration needs that id to exist. The second
 * test sends the click broadcast twice, first bare and then with the result bundle, so the toast
 * and the pushClick record can only come from the bundle.
 */
package com.melmemex.sdk_oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brimemex.projectx.jp.Game;
import com.brimemex.projectx.jp.MainActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

/** googleNotification (job 14): push registration, its use on login, and notification clicks. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void registrationIsStoredOncePerAppVersionAndSentOnLogin() throws Exception {
        MainActivity game = Game.start();
        // The registrations list is static, so it is cleared before any counting; otherwise the
        // size checks below would include ids from earlier runs.
        GoogleCloudMessaging.registrations.clear();
        game.googleNotification();
        // Registration completes off the calling thread, so the test waits until a non-empty id is
        // saved before reading it.
        Game.await(() -> !PreferencesManager.getGcmRegId(game).isEmpty());
        String regId = PreferencesManager.getGcmRegId(game);
        assertEquals(Collections.singletonList(regId), GoogleCloudMessaging.registrations);
        assertEquals(game.getPackageManager().getPackageInfo(game.getPackageName(), 0).versionCode,
                PreferencesManager.getGcmAppVersion(game));

        game.googleNotification();
        // An id saved under the current versionCode means no second registration; the pause gives
        // any stray background registration time to reach the list before the size check.
        Thread.sleep(300);
        assertEquals(1, GoogleCloudMessaging.registrations.size());

        game.login();
        Activity start = Game.nextScreen();
        start.findViewById(start.getResources().getIdentifier("lib_start_account_quick_start", "id",
                start.getPackageName())).performClick();
        Game.awaitUnity("loginSuccess");
        // At login the server stores the id it received as the user's deviceToken, so it must
        // equal the saved id.
        assertEquals(regId, PlatformServer.user(game.getUserId_2()).deviceToken);

        // an id saved under another app version is replaced
        PreferencesManager.saveGcmRegistration(game, regId, 0);
        game.googleNotification();
        Game.await(() -> !regId.equals(PreferencesManager.getGcmRegId(game)));
        assertEquals(2, GoogleCloudMessaging.registrations.size());
        // The id handed out second, at index 1, is now the one saved.
        assertEquals(GoogleCloudMessaging.registrations.get(1), PreferencesManager.getGcmRegId(game));
    }

    @Test
    public void notificationClickShowsItsTextAndIsReported() {
        MainActivity game = Game.start();
        Intent click = new Intent(game.getPackageName() + ".action.notification.CLICK");
        game.sendBroadcast(click);
        Game.idle();
        assertNull("a click without its result bundle is ignored", ShadowToast.getTextOfLatestToast());

        Bundle result = new Bundle();
        result.putString("id", "77");
        result.putString("title", "Event");
        result.putString("message", "Double rewards today");
        result.putString("ext", "{\"page\":2}");
        // The bundle travels under the PUSH_EXTRA_NOTIFICATION_RESULT extra; the toast joins a
        // fixed prefix, title, message and ext with newlines, and the bundle's id becomes the
        // msgId of the pushClick record.
        game.sendBroadcast(click.putExtra("PUSH_EXTRA_NOTIFICATION_RESULT", result));
        Game.idle();
        assertEquals("onNotificationClicked :\nEvent\nDouble rewards today\n{\"page\":2}",
                ShadowToast.getTextOfLatestToast());
        Game.await(() -> PlatformServer.records("pushClick").size() == 1);
        assertEquals("77", PlatformServer.records("pushClick").get(0).get("msgId"));
    }
}
