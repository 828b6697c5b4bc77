package com.melmemex.sdk_oversea.ui;

import static com.brimemex.projectx.jp.Game.click;
import static com.brimemex.projectx.jp.Game.view;
import static com.melmemex.sdk_oversea.ui.AccountHomeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.brimemex.projectx.jp.Game;
import com.brimemex.projectx.jp.MainActivity;
import com.melmemex.sdk_oversea.UserAuthManager;
import com.melmemex.sdk_oversea.db.DatabaseManager;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.home.AccountActivity;
import com.melmemex.sdk_oversea.ui.login.StartAccountActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

/**
 * Profile (job 10): the person home's rows lead to nickname, password, avatar, email and delete
 * screens, each changing the account on the server, on the device and on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Set by profile(); null and 0 until it runs.
     */
    private MainActivity game;
    private long userId;

    /** The signed-in user's profile page (the person center's title link). */
    private AccountActivity profile(String name) {
        game = Game.start();
        userId = signIn(game, name, "secret1");
        game.startAccountHome();
        AccountActivity home = Game.nextScreen();
        // The profile opens inside the same activity, so home itself is returned rather than a
        // next screen.
        click(home, "lib_base_top_right");
        return home;
    }

    private static void awaitToast(String text) {
        // Only the latest toast is compared, so a leftover toast with the same text would pass at
        // once.
        Game.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void nicknameAndPasswordChange() {
        AccountActivity home = profile("ann@mail.example");
        click(home, "lib_rl_name");
        Activity nick = Game.nextScreen();
        // Two spaces must count as an empty nickname.
        type(nick, "lib_nick", "  ");
        click(nick, "lib_confirm");
        // The expected text is read from the SDK's string resource by name, so the test follows
        // that resource's wording.
        awaitToast(ResourceUtil.getResourceString(nick, "ModifyNickFragment_nick_null"));
        type(nick, "lib_nick", "Annie");
        click(nick, "lib_confirm");
        // The nickname screen finishing is the sign that the change went through.
        Game.await(nick::isFinishing);
        assertEquals("Annie", PlatformServer.user(userId).nickName);
        assertEquals("Annie", DatabaseManager.getInstance(game).getCurrentLoginAccount().getNick());
        assertEquals("Annie", text(home, "lib_nickname"));

        click(home, "lib_rl_modifypwd");
        Activity password = Game.nextScreen();
        // The new password and its check match, so only the old password can be at fault.
        type(password, "lib_oldpwd", "wrong11");
        type(password, "lib_newpwd", "secret2");
        type(password, "lib_checknewpwd", "secret2");
        click(password, "lib_confirm");
        awaitToast("old password is wrong");
        // Only the old password is retyped; the two new-password fields still hold secret2.
        type(password, "lib_oldpwd", "secret1");
        click(password, "lib_confirm");
        Game.await(password::isFinishing);
        // The old password no longer works; signing in with secret2 must answer code 0.
        assertEquals(0, UserAuthManager.loginWithPassword(game, "ann@mail.example", "secret2").getCode());
    }

    /** The device's media store, as far as a camera request needs it: a scanned file keeps its uri. */
    public static class DeviceMediaStore extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Only call is served; queries answer null and changes touch 0 rows.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the avatar, picks the option, and returns what the SDK asked another app for. */
    private static Intent pick(AccountActivity home, int option) {
        click(home, "lib_account_avatar");
        // The options list is the first child of the dialog's content frame.
        ListView options = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, options.getCount());
        // No row view is passed; the position and the id are both option.
        options.performItemClick(null, option, option);
        // Robolectric records the started activity instead of launching it, so the intent is
        // handed back for the test to answer with receiveResult.
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    /** Waits for an avatar other than the old one on the server, the device and the screen. */
    private void awaitAvatarShown(AccountActivity home, String old, Drawable oldImage) {
        // old is null for the first avatar, so any avatar on the server satisfies the wait.
        Game.await(() -> PlatformServer.user(userId).avatar != null && !PlatformServer.user(userId).avatar.equals(old));
        ImageView avatarView = (ImageView) view(home, "lib_account_avatar");
        // Identity with the old drawable is compared, so the wait holds until the view shows a new
        // bitmap.
        Game.await(() -> avatarView.getDrawable() instanceof BitmapDrawable && avatarView.getDrawable() != oldImage);
        Bitmap shown = ((BitmapDrawable) avatarView.getDrawable()).getBitmap();
        // Both source photos, 300 by 200 and 120 by 160, must end as 96 by 96.
        assertEquals(96, shown.getWidth());
        assertEquals(96, shown.getHeight());
        assertEquals(PlatformServer.user(userId).avatar, DatabaseManager.getInstance(game).getCurrentLoginAccount().getAvatar());
    }

    @Test
    public void avatarFromAlbumOrCameraIsCroppedUploadedAndShown() throws IOException {
        AccountActivity home = profile("ann@mail.example");
        // Option 0 is the album, which asks for content with ACTION_GET_CONTENT.
        Intent album = pick(home, 0);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File photo = new File(game.getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg(300, 200));
        }
        // The album answers with the photo's file uri as data.
        shadowOf(home).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The next screen opened is the crop step; its result goes back to home.
        returnResult(Game.nextScreen(), home);
        awaitAvatarShown(home, null, null);

        // the camera app writes its photo where the SDK asked, and answers with no data
        String first = PlatformServer.user(userId).avatar;
        Drawable firstImage = ((ImageView) view(home, "lib_account_avatar")).getDrawable();
        // The store is registered under the "media" authority before the camera option is picked,
        // as the camera request needs it.
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        Intent camera = pick(home, 1);
        // "output" is the key of MediaStore.EXTRA_OUTPUT, the place where the SDK asks the camera
        // to write.
        Uri output = camera.getParcelableExtra("output");
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(jpeg(120, 160));
        }
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        returnResult(Game.nextScreen(), home);
        awaitAvatarShown(home, first, firstImage);
    }

    @Test
    public void emailIsBoundWithAPasswordThenChanged() {
        // an account named without an email, so the email row binds one (type 2)
        AccountActivity home = profile("annie01");
        // An account without an email has no password row.
        assertEquals(View.GONE, view(home, "lib_rl_modifypwd").getVisibility());
        click(home, "lib_rl_email");
        Activity email = Game.nextScreen();
        type(email, "lib_account", "ann@mail.example");
        click(email, "lib_confirm");
        Game.await(() -> view(email, "lib_verification_code") != null);
        // The code the stub server mailed to the address confirms it.
        type(email, "lib_verification_code", PlatformServer.lastMailedCode("ann@mail.example"));
        click(email, "lib_confirm");
        Game.await(() -> view(email, "lib_new_pwd") != null);
        type(email, "lib_new_pwd", "secret2");
        type(email, "lib_check_pwd", "secret2");
        click(email, "lib_confirm");
        // The bound address row appears once the bind has finished.
        Game.await(() -> view(email, "lib_bind_account") != null);
        assertEquals("ann@mail.example", text(email, "lib_bind_account"));
        assertEquals("ann@mail.example", PlatformServer.user(userId).email);
        assertEquals("ann@mail.example", text(home, "lib_email_textview"));
        // With an email bound, the password row shows.
        assertEquals(View.VISIBLE, view(home, "lib_rl_modifypwd").getVisibility());

        // change (type 3): a code to the bound address, then the new address and its code
        click(email, "lib_change_bind");
        Game.await(() -> view(email, "lib_verification_code") != null);
        type(email, "lib_verification_code", PlatformServer.lastMailedCode("ann@mail.example"));
        click(email, "lib_confirm");
        // The code field going away means the old address is confirmed and the new one can be
        // typed.
        Game.await(() -> view(email, "lib_verification_code") == null);
        type(email, "lib_account", "ann@new.example");
        click(email, "lib_confirm");
        Game.await(() -> view(email, "lib_verification_code") != null);
        type(email, "lib_verification_code", PlatformServer.lastMailedCode("ann@new.example"));
        click(email, "lib_confirm");
        Game.await(() -> view(email, "lib_bind_account") != null);
        assertEquals("ann@new.example", text(email, "lib_bind_account"));
        assertEquals("ann@new.example", PlatformServer.user(userId).email);
        assertEquals("ann@new.example", text(home, "lib_email_textview"));
    }

    @Test
    public void deletedAccountLeavesServerAndDevice() {
        AccountActivity home = profile("ann@mail.example");
        click(home, "lib_rl_deleteaccount");
        Activity delete = Game.nextScreen();
        click(delete, "lib_delete_confirm");
        // The confirm button opens an alert; its positive button performs the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.await(delete::isFinishing);
        // The home activity closes along with the delete screen.
        assertTrue(home.isFinishing());
        assertNull(PlatformServer.user(userId));
        assertTrue(DatabaseManager.getInstance(game).getAccountList().isEmpty());
        // 0 is the login status the test expects after the account is gone.
        assertEquals(0, game.getLoginStatus());
        // The delete screen sends the player back to the start screen.
        assertEquals(StartAccountActivity.class.getName(),
                shadowOf(delete).getNextStartedActivity().getComponent().getClassName());
    }
}
