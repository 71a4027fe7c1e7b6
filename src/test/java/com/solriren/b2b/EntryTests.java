/*
 * Helpers shared by the entry-screen tests: resetting static session fields, granting permissions,
 * launching an activity, clicking a view and polling the main looper until a condition holds or a
 * toast appears. waitFor is the base of both nextStarted and waitForToast.
 */
package com.solriren.b2b;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.manager.StaticData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the entry-screen tests. */
final class EntryTests {
    private EntryTests() {
    }

    /** Clears the app's static session state, which outlives a test. */
    static void resetSession() {
        StaticData.GetInstance().userToken = "";
        Communicator.facebookToken = "";
        Communicator.isGuest = false;
    }

    static void grantEntryPermissions() {
        // Grants audio recording and external storage up front so that permission checks for them
        // succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when the view has no click listener, so a missing handler
        // fails here; idling then runs the work the click posted.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Five seconds of real time; after that the next failed check fails the test with "timed
        // out".
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives other threads time to post their replies onto the main looper.
            Thread.sleep(20);
        }
    }

    /** Waits for the next screen the activity starts. */
    static Intent nextStarted(final Activity activity) throws Exception {
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in this
        // array rather than asking twice.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static void waitForToast(final Activity activity, int stringId) throws Exception {
        final String text = activity.getString(stringId);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
