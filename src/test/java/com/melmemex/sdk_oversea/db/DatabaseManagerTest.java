/*
 * Checks the current-login and last-login markers in DatabaseManager. An email login makes that
 * account the single current one. clearAccount or setAccountLogout makes an account the last
 * login. Logging in again removes it from that place.
 */
package com.melmemex.sdk_oversea.db;

import static com.melmemex.sdk_oversea.LoginTest.emailAccount;
import static org.junit.Assert.*;

import com.brimemex.projectx.jp.Game;
import com.brimemex.projectx.jp.MainActivity;
import com.melmemex.sdk_oversea.CorePlatform;
import com.melmemex.sdk_oversea.bean.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The current and last-login flags that auto-login and the picker's preselection read. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void oneCurrentAccountAndTheLastLoggedOutOne() {
        MainActivity game = Game.start();
        DatabaseManager db = DatabaseManager.getInstance(game);
        Account ann = emailAccount(game, "ann@mail.example");
        Account bob = emailAccount(game, "bob@mail.example");
        // ann logged in first and bob second, so bob alone is current, carrying his own token, and
        // no account is marked as last login yet.
        assertEquals(bob.getUserId(), db.getCurrentLoginAccount().getUserId());
        assertEquals(bob.getToken(), db.getCurrentLoginAccount().getToken());
        assertNull(db.getLastLoginAccount());

        CorePlatform.clearAccount(game, bob);
        assertNull(db.getCurrentLoginAccount());
        // clearAccount both unsets bob as current and marks him as last login; the later
        // setAccountLogout(ann) returns true and moves that mark to ann.
        assertEquals(bob.getUserId(), db.getLastLoginAccount().getUserId());
        assertTrue(db.setAccountLogout(ann));
        assertEquals(ann.getUserId(), db.getLastLoginAccount().getUserId());

        // Logged in again, ann is current and no longer offered as the last login.
        emailAccount(game, "ann@mail.example");
        assertNull(db.getLastLoginAccount());
        assertEquals(ann.getUserId(), db.getCurrentLoginAccount().getUserId());
    }
}
