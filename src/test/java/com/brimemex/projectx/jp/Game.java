package com.brimemex.projectx.jp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.melmemex.sdk_oversea.CorePlatform;
import com.melmemex.sdk_oversea.EvdavanPlatform;
import com.melmemex.sdk_oversea.PreferencesManager;
import com.unity3d.player.UnityPlayer;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.PlatformServer;

/**
 * Plays the Unity game's part for the tests and the start example: a live MainActivity, initSDK
 * as the game calls it, the platform's app id and key given as an integrator's configuration
 * would, and the SDK's screens started as Android would start them.
 */
public final class Game {
    public static final int APP_ID = 1001;
    public static final String APP_KEY = "0123456789abcdef0123456789ABCDEF";

    private Game() {
    }

    /** A started MainActivity after initSDK, against a fresh stand-in server. */
    public static MainActivity start() {
        PlatformServer.start();
        PlatformServer.reset();
        PlatformServer.registerApp(APP_ID, APP_KEY);
        PlatformServer.setAppUrls(APP_ID, "https://cs.example/", "https://bbs.example/", "https://assess.example/");
        UnityPlayer.messages.clear();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        initSDK(game);
        return game;
    }

    /**
     * initSDK() as the game calls it, then the app id and key in place of SDKManager's
     * placeholders, as an integrator's configuration would give them: app info, and the pay config
     * Google billing copies them into (which connects billing again).
     */
    public static void initSDK(MainActivity game) {
        game.initSDK();
        EvdavanPlatform.getInstance().initAppInfo(game, APP_ID, APP_KEY, 1);
        EvdavanPlatform.getInstance().initPayForGoogle(game);
        // the app URLs come on a thread of their own; initSDK's fetch for the placeholder app fails,
        // or reads the app id after it is set and saves the same URLs late: each fetch is awaited
        await(() -> !PreferencesManager.getBbsUrl(game).isEmpty());
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(CorePlatform.class.getName() + "$")) {
                    try {
                        thread.getKey().join(10000);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    /** Runs what is posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, while the SDK's requests run on theirs. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Waits until Unity has been sent the message. */
    public static void awaitUnity(String message) {
        await(() -> UnityPlayer.messages.contains(message));
    }

    /** Waits for the next screen the SDK asks for, and starts and resumes it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T nextScreen() {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T screen = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The id of the view with the given name. */
    public static int id(Activity screen, String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    /** The screen's view with the given id name. */
    public static <T extends View> T view(Activity screen, String name) {
        return screen.findViewById(id(screen, name));
    }

    /** Clicks the screen's view with the given id name and runs what the click posts. */
    public static void click(Activity screen, String name) {
        view(screen, name).performClick();
        idle();
    }
}
