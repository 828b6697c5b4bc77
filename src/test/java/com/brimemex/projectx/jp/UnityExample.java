/*
 * Walks one guest login from Unity's side and prints each step. MainActivity is started, login()
 * opens the SDK's start screen, and the quick-start button is clicked after its id is looked up by
 * name. Once UnityPlayer holds at least one message, every receiver and message pair is printed,
 * followed by the login getters.
 */
package com.brimemex.projectx.jp;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (README): plays the Unity player's part on a live MainActivity. It calls
 * initSDK() and login() as the game does, takes the quick start the start screen offers, and prints
 * each message Unity receives and each screen the SDK opens. Surefire runs it only when asked by
 * name.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void play() {
        MainActivity game = Game.start();
        System.out.println("Unity calls initSDK(): isSDKFinished() = " + game.isSDKFinished());
        System.out.println("Unity calls login()");
        game.login();
        Activity screen = Game.nextScreen();
        System.out.println("SDK opens " + screen.getClass().getSimpleName());
        System.out.println("Player taps quick start");
        // The button is found by resource name through getIdentifier, so the test needs no
        // compiled id for it.
        screen.findViewById(screen.getResources().getIdentifier("lib_start_account_quick_start", "id",
                screen.getPackageName())).performClick();
        // The login result reaches Unity after the click returns, so the lists are read only after
        // this wait; receivers and messages are read at the same index, so they must grow in step.
        Game.await(() -> !UnityPlayer.messages.isEmpty());
        for (int i = 0; i < UnityPlayer.messages.size(); i++) {
            System.out.println("Unity receives " + UnityPlayer.receivers.get(i) + "(\"" + UnityPlayer.messages.get(i) + "\")");
        }
        System.out.println("getLoginStatus() = " + game.getLoginStatus() + ", getUserId_2() = " + game.getUserId_2()
                + ", getUserName() = " + game.getUserName());
    }
}
