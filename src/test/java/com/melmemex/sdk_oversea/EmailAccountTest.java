/*
 * Walks the email account screens opened from the start screen. These cover registering after
 * accepting two terms boxes, logging in by password, and resetting a forgotten password with the
 * code PlatformServer recorded as mailed. The later tests create their accounts directly through
 * ApiClient.secureRegister, so only the login runs on screen. Results are not passed between these
 * screens on their own, so finishLogin waits for the top screen to close with RESULT_OK. It then
 * passes that result to the screen under it and waits for Unity's loginSuccess.
 */
package com.melmemex.sdk_oversea;

import static com.brimemex.projectx.jp.Game.click;
import static com.brimemex.projectx.jp.Game.view;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brimemex.projectx.jp.Game;
import com.brimemex.projectx.jp.MainActivity;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.db.DatabaseManager;
import com.melmemex.sdk_oversea.net.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

/** Email account (job 5): register with the service terms, password login, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class EmailAccountTest {

    @Test
    public void registerThroughServiceTerms() {
        MainActivity game = Game.start();
        // The flag is set before login opens the start screen, so registration passes through the
        // terms.
        EvdavanPlatform.getInstance().setShowRegisterService(true); // the integrator shows the terms
        Activity start = startScreen(game);
        Activity login = emailLoginScreen(start);
        // The top-right button leads to the terms; the confirm button stays disabled until both
        // boxes are checked.
        click(login, "lib_base_top_right");
        assertFalse(view(login, "lib_confrim_button").isEnabled());
        ((CheckBox) view(login, "lib_checkbox1")).setChecked(true);
        ((CheckBox) view(login, "lib_checkbox2")).setChecked(true);
        click(login, "lib_confrim_button");
        type(login, "lib_account", "cat@mail.example");
        // Five characters is under the minimum, so the toast gives the 6 to 16 rule.
        type(login, "lib_password", "12345");
        click(login, "lib_register_button");
        assertEquals("The password must be 6 to 16 characters", ShadowToast.getTextOfLatestToast());
        type(login, "lib_password", "secret1");
        click(login, "lib_register_button");
        finishLogin(start, login);
        Account saved = DatabaseManager.getInstance(game).getCurrentLoginAccount();
        assertEquals("cat@mail.example", saved.getUserName());
        // The game's user id must be the one the server stored for this email.
        assertEquals(PlatformServer.findUser("cat@mail.example").userId, game.getUserId_2());
    }

    @Test
    public void passwordLoginChecksFieldsAndShowsTheServerMessage() {
        MainActivity game = Game.start();
        // Code 0 means success; the same codes later show the old password failing with 1.
        assertEquals(0, new ApiClient(game).secureRegister("dan@mail.example", "secret1").getCode());
        Activity start = startScreen(game);
        Activity login = emailLoginScreen(start);
        click(login, "lib_login_button");
        assertEquals("Please enter your email and password", ShadowToast.getTextOfLatestToast());
        type(login, "lib_account", "dan@mail.example");
        type(login, "lib_password", "wrong1");
        click(login, "lib_login_button");
        // The server's refusal arrives asynchronously, so the test waits for the toast; the screen
        // must stay open after it.
        Game.await(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        type(login, "lib_password", "secret1");
        click(login, "lib_login_button");
        finishLogin(start, login);
        assertEquals("dan@mail.example", game.getUserName());
        assertEquals(1, game.getLoginStatus());
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() {
        MainActivity game = Game.start();
        assertEquals(0, new ApiClient(game).secureRegister("eve@mail.example", "secret1").getCode());
        Activity login = emailLoginScreen(startScreen(game));
        click(login, "lib_forget_password");
        Activity email = Game.nextScreen();
        type(email, "lib_account", "eve@mail.example");
        click(email, "lib_confirm");
        // After confirm, the same screen swaps in the code field, and the wait polls for it; the
        // account field keeps the typed email.
        Game.await(() -> view(email, "lib_verification_code") != null);
        assertEquals("eve@mail.example", ((TextView) view(email, "lib_account")).getText().toString());
        type(email, "lib_verification_code", "wrong");
        click(email, "lib_confirm");
        Game.await(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // lastMailedCode reads the code the server made for this email, so no mailbox is needed.
        type(email, "lib_verification_code", PlatformServer.lastMailedCode("eve@mail.example"));
        click(email, "lib_confirm");
        Game.await(() -> view(email, "lib_new_pwd") != null);
        type(email, "lib_new_pwd", "newpass1");
        type(email, "lib_check_pwd", "newpass1");
        click(email, "lib_confirm");
        // The password screen was started by the login screen, so its result goes to that screen,
        // not to the start screen.
        finishLogin(login, email);
        assertEquals("eve@mail.example", game.getUserName());
        // After the reset the old password is refused with 1 and the new one accepted with 0.
        assertEquals(1, UserAuthManager.loginWithPassword(game, "eve@mail.example", "secret1").getCode());
        assertEquals(0, UserAuthManager.loginWithPassword(game, "eve@mail.example", "newpass1").getCode());
    }

    private static Activity startScreen(MainActivity game) {
        game.login();
        return Game.nextScreen();
    }

    private static Activity emailLoginScreen(Activity start) {
        click(start, "lib_email_login");
        return Game.nextScreen();
    }

    /** Waits for the screen to close with its result, hands that to the screen under it, waits for Unity. */
    private static void finishLogin(Activity caller, Activity screen) {
        Game.await(screen::isFinishing);
        // A screen that closes with any other result fails here, before anything is forwarded.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The screen's own start intent serves as the request, with null result data.
        shadowOf(caller).receiveResult(screen.getIntent(), Activity.RESULT_OK, null);
        Game.awaitUnity("loginSuccess");
        // The caller must close itself once it gets the OK result.
        assertTrue(caller.isFinishing());
    }

    private static void type(Activity screen, String id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }
}
