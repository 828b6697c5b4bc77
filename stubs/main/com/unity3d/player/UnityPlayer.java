// Stand-in for Unity's UnityPlayer: UnitySendMessage keeps each message the game would receive,
// in order, so tests and the start example can read them.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    /** The message texts, in the order sent. */
    public static final List<String> messages = new CopyOnWriteArrayList<>();
    /** "object.method" each message was sent to, at the same index as its text. */
    public static final List<String> receivers = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String obj, String method, String msg) {
        // Only records; Unity calls the method on the named game object.
        receivers.add(obj + "." + method);
        messages.add(msg);
    }
}
