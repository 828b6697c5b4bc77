/*
 * Tests the account home screens for an email user and a guest, and holds helpers the profile and
 * order tests share. type and text write and read TextViews by resource name, rows counts list
 * rows, returnResult hands a finished screen's result back by hand, and register, logIn and signIn
 * create and log in server accounts. The avatar test uploads a photo before logging in and adds
 * three orders, so the home shows a two-row preview with a more link. The guest test completes the
 * account through the register screen and checks the server kept the same user id.
 */
package com.melmemex.sdk_oversea.ui;

import static com.brimemex.projectx.jp.Game.click;
import static com.brimemex.projectx.jp.Game.view;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimemex.projectx.jp.Game;
import com.brimemex.projectx.jp.MainActivity;
import com.melmemex.sdk_oversea.UserAuthManager;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.bean.UserInfo;
import com.melmemex.sdk_oversea.cache.HeadBitmapCache;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.ui.home.AccountActivity;
import com.melmemex.sdk_oversea.ui.login.StartAccountActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PlatformServer;

/**
 * Account home (job 10): startAccountHome / startCustomerService open the person center for an
 * account user and the guest home for a guest. Also holds the screen helpers the profile and
 * order tests share.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountHomeTest {

    static void type(Activity screen, String id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** Rows of a list, without its header and footer rows. */
    static int rows(Activity screen, String id) {
        return ((HeaderViewListAdapter) ((ListView) view(screen, id)).getAdapter()).getWrappedAdapter().getCount();
    }

    /** Waits for the screen to finish and hands its result to the one that started it. */
    static void returnResult(Activity screen, Activity caller) {
        // Robolectric does not carry a result from one screen to another by itself, so the result
        // code and intent set by the screen are given to the caller explicitly, then the game
        // idles so the caller acts on them.
        Game.await(screen::isFinishing);
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Game.idle();
    }

    /** Registers an account on the server, signs in with it as the email screen does, then the game logs in. */
    static long signIn(MainActivity game, String name, String password) {
        // register asserts code 0, so signing in with a name already on the server fails right
        // there.
        register(game, name, password);
        return logIn(game, name, password);
    }

    static Account register(MainActivity game, String name, String password) {
        BaseResult<UserInfo> result = new ApiClient(game).secureRegister(name, password);
        assertEquals(0, result.getCode());
        // The Account is built from the UserInfo the registration returns, so it carries the token
        // issued at registration.
        return Account.newAccountByUserInfo(result.getResult());
    }

    static long logIn(MainActivity game, String name, String password) {
        // The SDK is logged in with the password first, and game.login must then reach
        // loginSuccess without any screen being clicked.
        assertEquals(0, UserAuthManager.loginWithPassword(game, name, password).getCode());
        game.login();
        Game.awaitUnity("loginSuccess");
        return game.getUserId_2();
    }

    /** A JPEG of the given size, as the server or a photo app would have it. */
    static byte[] jpeg(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank RGB image encoded as JPEG; only its size is chosen.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void accountUserSeesAvatarTwoOrdersAndLogsOut() throws IOException {
        MainActivity game = Game.start();
        // an avatar already on the server, which the person center loads into the head cache
        Account account = register(game, "ann@mail.example", "secret1");
        File photo = new File(game.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg(40, 40));
        }
        // Uploaded with the registered account before login; the avatar value returned is the key
        // the head cache is checked with.
        String avatar = new ApiClient(game).uploadHeadImg(account, photo.getPath()).getResult().getAvatar();
        long userId = logIn(game, "ann@mail.example", "secret1");
        // Three orders against a preview of two rows, so the more link has to appear.
        for (int i = 0; i < 3; i++) {
            PlatformServer.addOrder(Game.APP_ID, userId, "Gem " + i, 100);
        }
        game.startAccountHome();
        AccountActivity home = Game.nextScreen();
        Game.await(() -> view(home, "lib_recent_order_listView").getVisibility() == View.VISIBLE);
        assertEquals(2, ((ListView) view(home, "lib_recent_order_listView")).getAdapter().getCount());
        assertEquals(View.VISIBLE, view(home, "lib_personCenter_orderMore_textView").getVisibility());
        ImageView avatarView = (ImageView) view(home, "lib_account_avatar");
        Game.await(() -> avatarView.getDrawable() instanceof BitmapDrawable);
        assertNotNull(HeadBitmapCache.getInstance().get(HeadBitmapCache.TAG, avatar));
        // back from the profile page, the preview is loaded again and still shows two orders
        click(home, "lib_base_top_right");
        click(home, "lib_base_top_goback");
        // Coming back from the profile page shows a dialog while the preview reloads; once it
        // stops showing, the list is counted again.
        Game.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ((ListView) view(home, "lib_recent_order_listView")).getAdapter().getCount());

        click(home, "lib_acount_exit");
        Game.awaitUnity("logout");
        // After logout the login status is 0, the home finishes, and the start account screen is
        // the next one started.
        assertEquals(0, game.getLoginStatus());
        assertTrue(home.isFinishing());
        assertEquals(StartAccountActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestCompletesTheAccountByRegistering() {
        MainActivity game = Game.start();
        game.login();
        Activity start = Game.nextScreen();
        click(start, "lib_start_account_quick_start");
        Game.awaitUnity("loginSuccess");
        long guestId = game.getUserId_2();
        // For a guest this opens the guest home, which offers lib_perfect_by_email.
        game.startCustomerService("1");
        AccountActivity home = Game.nextScreen();
        click(home, "lib_perfect_by_email");
        Activity register = Game.nextScreen();
        type(register, "lib_account", "gus@mail.example");
        type(register, "lib_password", "secret1");
        click(register, "lib_register_button");
        returnResult(register, home);
        // the same user, now an email account, and the home turns into the person center
        assertEquals(0, PlatformServer.user(guestId).source);
        assertEquals(guestId, PlatformServer.findUser("gus@mail.example").userId);
        assertEquals(1, game.getLoginStatus());
        assertNotNull(view(home, "lib_personCenter_orderMore_textView"));
    }
}
