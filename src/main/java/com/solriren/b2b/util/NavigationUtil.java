/*
 * Top-level navigation. restart finishes every tracked screen and relaunches the intro in a new
 * task. handleIntent forwards a launch intent's action and extras to the home screen and closes
 * the calling screen.
 */
package com.solriren.b2b.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solriren.b2b.IntroStartActivity;
import com.solriren.b2b.activity.main.MainActivity;
import com.solriren.nobug.manager.ActivityManager;

/**
 * Moves between the app's top-level screens.
 */
public class NavigationUtil {

    /** Closes every screen and starts the app again from the top (locale applied there). */
    public static void restart(Context context) {
        // Finishes every screen ActivityManager tracks, passing null so none is kept, so no
        // tracked screen stays behind the intro.
        ActivityManager.getInstance().reset(null);
        Intent intent = new Intent(context, IntroStartActivity.class);
        // Lets restart be called with a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Passes a signed-in user from the splash on to the home screen, forwarding the intent's
     * action and extras (e.g. a notification's /main/popup/keyexpression with noti_data).
     */
    public static void handleIntent(Activity activity, Intent intent) {
        Intent main = new Intent(activity, MainActivity.class);
        // A null intent, or one without an action or extras, still opens the home screen with
        // nothing forwarded.
        if (intent != null) {
            if (intent.getAction() != null) {
                main.setAction(intent.getAction());
            }
            if (intent.getExtras() != null) {
                main.putExtras(intent.getExtras());
            }
        }
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and drops the screens above it
        // instead of stacking a second home screen.
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(main);
        // Finishing the caller keeps the splash out of the back stack.
        activity.finish();
    }
}
