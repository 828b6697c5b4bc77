/*
 * Keeps one process-wide set of registered activities so they can all be finished together:
 * activities register and unregister themselves, and finishAll finishes every one still held and
 * then empties the set.
 */
package com.melmemex.sdk_oversea.ui;

import android.app.Activity;

import java.util.HashSet;

public final class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();
    /**
     * A set, so registering the same activity twice keeps one entry, and the finish order is not
     * defined.
     */
    private HashSet<Activity> activities;

    private ActivityStack() {
        this.activities = new HashSet<Activity>();
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public final void register(Activity activity) {
        activities.add(activity);
    }

    public final void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    public final void unregister(Activity activity) {
        activities.remove(activity);
    }

}
