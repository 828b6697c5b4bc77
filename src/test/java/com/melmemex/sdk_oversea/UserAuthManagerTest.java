/*
 * Checks the short result codes of UserAuthManager against the stub platform server. LoginTest's
 * emailAccount saves a logged-in account, and CorePlatform.clearAccount unsets the current one.
 * tokenErrors depends on its step order: maintenance makes validation impossible, a second
 * secureLogin makes the saved token stale, and the guest part relies on loginCurrentAccount having
 * made a guest current.
 */
package com.melmemex.sdk_oversea;

import static com.melmemex.sdk_oversea.LoginTest.emailAccount;
import static org.junit.Assert.*;

import com.brimemex.projectx.jp.Game;
import com.brimemex.projectx.jp.MainActivity;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.db.DatabaseManager;
import com.melmemex.sdk_oversea.net.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.PlatformServer;

/** The login states and token rules that login, the picker and quick start rest on. */
@RunWith(RobolectricTestRunner.class)
public class UserAuthManagerTest {

    /** 3: nothing saved; 1: the current account's token validates; 2: accounts saved, none current. */
    @Test
    public void loginStates() {
        MainActivity game = Game.start();
        // A freshly started game has no saved accounts, so autoLogin answers 3.
        assertEquals(3, (short) UserAuthManager.autoLogin(game));
        Account ann = emailAccount(game, "ann@mail.example");
        assertEquals(1, (short) UserAuthManager.autoLogin(game));
        CorePlatform.clearAccount(game, ann);
        assertEquals(2, (short) UserAuthManager.autoLogin(game));
    }

    /** A refused token (10004) is blanked, one the server could not check (10010) kept. */
    @Test
    public void tokenErrors() {
        MainActivity game = Game.start();
        DatabaseManager db = DatabaseManager.getInstance(game);
        Account ann = emailAccount(game, "ann@mail.example");
        PlatformServer.setMaintenance(true);
        // With maintenance on, the token cannot be checked. autoLogin still answers 2,
        // switchAccount answers 0, and the saved token is left as it was.
        assertEquals(2, (short) UserAuthManager.autoLogin(game));
        assertEquals(0, (short) UserAuthManager.switchAccount(game, ann));
        assertEquals(ann.getToken(), db.getToken(ann.getUserId()));
        PlatformServer.setMaintenance(false);

        // A login on another device replaces the token on the server.
        assertEquals(0, new ApiClient(game).secureLogin("ann@mail.example", "secret1").getCode());
        // The second login replaced ann's token on the server, so the saved one is refused.
        // autoLogin falls back to 2, and the token is stored as an empty string.
        assertEquals(2, (short) UserAuthManager.autoLogin(game));
        assertEquals("", db.getToken(ann.getUserId()));
        // switchAccount still answers 0 for ann even though her saved token is now blank.
        assertEquals(0, (short) UserAuthManager.switchAccount(game, ann));

        // A guest whose token is refused gets a fresh guest login instead.
        assertEquals(1, (short) UserAuthManager.loginCurrentAccount(game));
        Account guest = EvdavanPlatform.getInstance().getCurrentAccount(game);
        // tempLogin gives the guest a new token on the server, which leaves the saved one stale.
        assertEquals(0, new ApiClient(game).tempLogin().getCode());
        assertEquals(1, (short) UserAuthManager.switchAccount(game, guest));
        // switchAccount answers 1 and saves the token the server now holds for the guest.
        assertEquals(PlatformServer.token(Game.APP_ID, guest.getUserId()), db.getToken(guest.getUserId()));
    }
}
