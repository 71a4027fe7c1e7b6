/*
 * Singleton list of live activities guarded by its own lock. reset and pop iterate over a copy,
 * because finish removes entries while they loop; iterating the live list would fail.
 */
package com.solriren.nobug.manager;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the screens that are alive, in creation order. The base activities add themselves in
 * onCreate and remove themselves in onDestroy.
 */
public class ActivityManager {

    /**
     * True while the D-day notice popup is up.
     */
    public static boolean DdaySoon = false;

    private static final ActivityManager instance = new ActivityManager();

    private final ArrayList<Activity> activities = new ArrayList<Activity>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return instance;
    }

    /**
     * The contains check keeps each activity at most once, so a single remove fully untracks it.
     */
    public synchronized void add(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every tracked activity except keep (null keeps none).
     */
    public void reset(Activity keep) {
        // E.g. with A, B and C tracked and keep set to B, A and C are finished and untracked while
        // B stays.
        for (Activity activity : snapshot()) {
            if (activity != keep) {
                finish(activity);
            }
        }
    }

    /**
     * Finishes every tracked activity of the same class as the one given. The argument only names
     * the class; it need not be a running screen.
     */
    public void pop(Activity activity) {
        if (activity == null) return;
        for (Activity tracked : snapshot()) {
            // Exact class match, so instances of subclasses of the given class are not finished.
            if (tracked.getClass() == activity.getClass()) {
                finish(tracked);
            }
        }
    }

    private synchronized ArrayList<Activity> snapshot() {
        return new ArrayList<Activity>(activities);
    }

    private void finish(Activity activity) {
        // Untracked first, so the later remove from onDestroy changes nothing.
        remove(activity);
        // Screens already finishing are not asked to finish a second time.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
