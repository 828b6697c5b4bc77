// Stand-in for Google Play services' GoogleCloudMessaging: register hands out a new registration
// id made from the sender id, a counter and a random part, and records it.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleCloudMessaging {

    /** Registration ids handed out, in order. */
    public static final List<String> registrations = new CopyOnWriteArrayList<>();

    private static final SecureRandom random = new SecureRandom();
    private boolean closed;

    public static GoogleCloudMessaging getInstance(Context context) {
        // A new instance on every call, unlike Google's, which returns one shared instance;
        // closing one leaves the others open.
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        if (closed) throw new IOException("closed");
        if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String id = String.join(",", senderIds) + ":" + (registrations.size() + 1) + ":"
                + Long.toHexString(random.nextLong());
        registrations.add(id);
        return id;
    }

    public void close() {
        closed = true;
    }
}
