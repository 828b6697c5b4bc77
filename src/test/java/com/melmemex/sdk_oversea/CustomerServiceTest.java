/*
 * Drives customerQuestion from MainActivity. The first test logs in as a guest and shows that an
 * empty server id opens no screen. It then opens CustomerServiceActivity, checks the FAQ URL,
 * switches to the question form with the top-right button, and walks the validation toasts. A sent
 * question finally shows up in PlatformServer's "question" records. The second test repeats the
 * FAQ URL check under an Arabic locale qualifier.
 */
package com.melmemex.sdk_oversea;

import static com.brimemex.projectx.jp.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.brimemex.projectx.jp.Game;
import com.brimemex.projectx.jp.MainActivity;
import com.melmemex.sdk_oversea.ui.customerService.CustomerServiceActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

/** customerQuestion (job 16): the FAQ page, then the question form sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    @Test
    public void questionFormIsCheckedAndSentWithServerAndRole() {
        MainActivity game = Game.start();
        game.login();
        Activity start = Game.nextScreen();
        view(start, "lib_start_account_quick_start").performClick();
        Game.awaitUnity("loginSuccess");

        // An empty server id is refused before any activity starts: getNextStartedActivity stays
        // null even after the main looper idles.
        game.customerQuestion("", "role9");
        Game.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        game.customerQuestion("s3", "role9");
        CustomerServiceActivity screen = Game.nextScreen();
        WebView faq = view(screen, "lib_faq_webview");
        // The page name is Game.APP_ID followed by ".html".
        assertEquals("https://help.example/html/" + Game.APP_ID + ".html", shadowOf(faq).getLastLoadedUrl());

        // The same top-right button first switches from the FAQ to the form and then works as
        // submit, which is why it is looked up again after the switch.
        view(screen, "lib_base_top_right").performClick();
        Game.idle();
        EditText email = view(screen, "lib_user_email_editText");
        EditText question = view(screen, "lib_question_editText");
        View submit = view(screen, "lib_base_top_right");
        submit.performClick();
        Game.idle();
        // The empty email is caught first; the question is checked only once the email is valid.
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        email.setText("player@mail.example");
        // A question of only spaces counts as empty.
        question.setText("   ");
        submit.performClick();
        Game.idle();
        assertEquals("Please enter your question", ShadowToast.getTextOfLatestToast());

        question.setText("My items are gone");
        submit.performClick();
        // The screen closes only after a successful send, so waiting on isFinishing also waits out
        // the server round trip.
        Game.await(screen::isFinishing);
        assertEquals(1, PlatformServer.records("question").size());
        Map<String, String> sent = PlatformServer.records("question").get(0);
        assertEquals("s3", sent.get("serverId"));
        assertEquals("role9", sent.get("roleId"));
        assertEquals("player@mail.example", sent.get("userEmail"));
        assertEquals("My items are gone", sent.get("questionContent"));
        // userId carries the logged-in player's id as a decimal string.
        assertEquals(Long.toString(game.getUserId_2()), sent.get("userId"));
        assertEquals("Question sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "ar")
    public void faqPageIsNamedInLatinDigitsUnderAnArabicLocale() {
        MainActivity game = Game.start();
        game.customerQuestion("s3", "role9");
        WebView faq = view(Game.nextScreen(), "lib_faq_webview");
        assertEquals("https://help.example/html/" + Game.APP_ID + ".html", shadowOf(faq).getLastLoadedUrl());
    }
}
