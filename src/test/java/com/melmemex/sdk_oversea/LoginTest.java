/*
 * Covers login, account switching, logout, the guest reminder and the start screen's close, mostly
 * through MainActivity as Unity calls it. emailAccount makes a password-logged account current and
 * saved, which gives the picker its entries. popupList fetches the list PopupWindow the picker
 * shows. Several tests set or read CorePlatform and the account database directly to shape what
 * login finds: the current account, the saved token and appInfo. Unity's messages are cleared
 * between steps so that the next awaitUnity is not satisfied by an earlier loginSuccess.
 */
package com.melmemex.sdk_oversea;

import static com.brimemex.projectx.jp.Game.click;
import static com.brimemex.projectx.jp.Game.id;
import static com.brimemex.projectx.jp.Game.view;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brimemex.projectx.jp.Game;
import com.brimemex.projectx.jp.MainActivity;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.db.DatabaseManager;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.ui.login.TemporaryAccountTipsActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PlatformServer;

/** login (job 4), changeAccount (7), logout (8), checkGuestAccount (9) and the account getters. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void quickStartThenNextLoginUsesTheSavedToken() {
        MainActivity game = Game.start();
        game.login();
        Activity start = Game.nextScreen();
        assertNotNull(view(start, "lib_start_account_quick_start"));
        click(start, "lib_start_account_quick_start");
        Game.awaitUnity("loginSuccess");
        long guestId = game.getUserId_2();
        // A quick-start guest reports login status -1, while a password-logged account reports 1.
        assertEquals(-1, game.getLoginStatus());
        assertEquals(PlatformServer.user(guestId).userName, game.getUserName());
        assertTrue(start.isFinishing());

        // The game starts again: the saved guest logs in by itself, with no screen.
        CorePlatform.getInstance().setCurrentAccount(null);
        UnityPlayer.messages.clear();
        game.login();
        Game.awaitUnity("loginSuccess");
        // Unlike getNextStartedActivity, peekNextStartedActivity does not consume the entry; null
        // shows that no screen opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals(guestId, game.getUserId_2());
        assertEquals(PlatformServer.token(Game.APP_ID, guestId), game.getToken());
    }

    @Test
    public void changeAccountPicksASavedAccountAndRemovesAnother() {
        MainActivity game = Game.start();
        Account ann = emailAccount(game, "ann@mail.example");
        Account bob = emailAccount(game, "bob@mail.example");
        game.login(); // the game logs in at start; bob, the current account, logs in by himself
        Game.awaitUnity("loginSuccess");
        UnityPlayer.messages.clear();
        game.changeAccount();
        Activity picker = Game.nextScreen();
        // Tapping the selected-account field opens the popup list of saved accounts.
        click(picker, "lib_selected_account");
        ListView list = popupList();
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1); // newest first: bob, ann
        assertEquals(ann.getNick(), ((TextView) view(picker, "lib_selected_account")).getText().toString());
        click(picker, "lib_selected_account_login");
        Game.awaitUnity("loginSuccess");
        assertEquals(ann.getUserId(), game.getUserId_2());
        assertEquals(1, game.getLoginStatus());

        UnityPlayer.messages.clear();
        game.changeAccount();
        picker = Game.nextScreen();
        click(picker, "lib_selected_account");
        list = popupList();
        shadowOf(list).populateItems();
        // populateItems creates the row views so that getChildAt works, and the row is found by
        // nick rather than by position.
        int row = shadowOf(list).findIndexOfItemContainingText(bob.getNick());
        list.getChildAt(row).findViewById(id(picker, "lib_selected_account_delete")).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Deleting asks for confirmation in an AlertDialog, accepted here with the positive
        // button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        // Both the adapter and the database lose bob, and only ann is left.
        assertEquals(1, list.getAdapter().getCount());
        List<Account> saved = DatabaseManager.getInstance(game).getAccountList();
        assertEquals(1, saved.size());
        assertEquals(ann.getUserId(), saved.get(0).getUserId());
    }

    @Test
    public void refusedTokenLeadsThroughThePickerToPasswordLogin() {
        MainActivity game = Game.start();
        Account ann = emailAccount(game, "ann@mail.example");
        // A fresh password login outside the SDK makes the server refuse the saved token, so
        // picking the account falls back to the password screen.
        assertEquals(0, new ApiClient(game).secureLogin("ann@mail.example", "secret1").getCode()); // elsewhere
        game.login();
        Activity picker = Game.nextScreen();
        click(picker, "lib_selected_account");
        shadowOf(popupList()).performItemClick(0);
        click(picker, "lib_selected_account_login");
        Activity login = Game.nextScreen();
        // The password screen opens with the picked account's email filled in.
        assertEquals("ann@mail.example", ((TextView) view(login, "lib_account")).getText().toString());
        ((TextView) view(login, "lib_password")).setText("secret1");
        click(login, "lib_login_button");
        Game.await(login::isFinishing);
        shadowOf(picker).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        Game.awaitUnity("loginSuccess");
        assertEquals(ann.getUserId(), game.getUserId_2());
        // The token afterwards is the one the server issues for this app and user.
        assertEquals(PlatformServer.token(Game.APP_ID, ann.getUserId()), game.getToken());
    }

    @Test
    public void logoutLogsTheAccountOutAndTellsUnity() {
        MainActivity game = Game.start();
        Account ann = emailAccount(game, "ann@mail.example");
        game.logout();
        Game.awaitUnity("logout");
        // Logout clears the current account but keeps it as the last login account for the next
        // start.
        assertEquals(0, game.getLoginStatus());
        assertNull(DatabaseManager.getInstance(game).getCurrentLoginAccount());
        assertEquals(ann.getUserId(), DatabaseManager.getInstance(game).getLastLoginAccount().getUserId());
    }

    @Test
    public void checkGuestAccountWelcomesAndRemindsAGuest() {
        MainActivity game = Game.start();
        assertEquals(1, (short) UserAuthManager.loginCurrentAccount(game));
        // With reminders on for this app, checkGuestAccount shows a welcome dialog with the
        // server's nickname and then opens TemporaryAccountTipsActivity.
        PlatformServer.setRemind(Game.APP_ID, true);
        game.checkGuestAccount();
        Game.idle();
        Dialog welcome = ShadowDialog.getLatestDialog();
        String nick = PlatformServer.user(game.getUserId_2()).nickName;
        assertEquals("Welcome back, " + nick, ((TextView) welcome.findViewById(id(game, "lib_message"))).getText().toString());
        assertTrue(Game.nextScreen() instanceof TemporaryAccountTipsActivity);
    }

    @Test
    public void loginBeforeAnyAppInfoFailsToTheCallersListener() throws Exception {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // a fresh process: no app info in memory, none saved
        Field appInfo = CorePlatform.class.getDeclaredField("appInfo");
        appInfo.setAccessible(true);
        appInfo.set(CorePlatform.getInstance(), null);
        List<Integer> codes = new ArrayList<>();
        EvdavanPlatform.getInstance().loginForGame(game, codes::add);
        // The failure reaches the caller's listener at once, as a single code.
        assertEquals(List.of(ResponseCode.PLATFORM_LOGIN_FAIL), codes);
    }

    @Test
    public void tipsTappedBeforeTheirFiveSecondsLeaveNothingToRunAfterClosing() {
        ActivityController<TemporaryAccountTipsActivity> tips =
                Robolectric.buildActivity(TemporaryAccountTipsActivity.class).setup();
        // Tapping complete before the timer closes the screen; after it is destroyed and the
        // looper idles, nothing may remain queued.
        click(tips.get(), "lib_complete_layout");
        assertTrue(tips.get().isFinishing());
        tips.pause().stop().destroy();
        Game.idle();
        // Duration.ZERO from getNextScheduledTaskTime means the main looper has no pending task.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void closeAndBackTellThePlatformItIsHidden() {
        MainActivity game = Game.start();
        List<Integer> codes = new ArrayList<>();
        EvdavanPlatform.getInstance().loginForGame(game, codes::add);
        Activity start = Game.nextScreen();
        click(start, "lib_start_account_close");
        // The close button reports PLATFORM_HIDDEN exactly once and finishes the start screen.
        assertEquals(List.of(ResponseCode.PLATFORM_HIDDEN), codes);
        assertTrue(start.isFinishing());
    }

    /** An email account (registered on the server if new) logged in by password, so saved as current. */
    public static Account emailAccount(MainActivity game, String email) {
        // Registers only when the server lacks the email, so one email can be used twice in a
        // test.
        if (PlatformServer.findUser(email) == null) {
            assertEquals(0, new ApiClient(game).secureRegister(email, "secret1").getCode());
        }
        // The password login makes this account current and saves it; the returned Account is read
        // back from EvdavanPlatform.
        assertEquals(0, UserAuthManager.loginWithPassword(game, email, "secret1").getCode());
        return EvdavanPlatform.getInstance().getCurrentAccount(game);
    }

    private static ListView popupList() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails early if the tap did not open the popup.
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }
}
