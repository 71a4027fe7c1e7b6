/*
 * Checks ActivityManager's screen tracking and the click hooks on DdaySoonActivity. pop finishes
 * every tracked screen of one class, and reset finishes the ones that remain.
 */
package com.solriren.nobug.core;

import android.os.Looper;

import com.solriren.b2b.DdaySoonActivity;
import com.solriren.b2b.R;
import com.solriren.b2b.WebViewActivity;
import com.solriren.nobug.manager.ActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PendingActivityTest {

    @Test
    public void closeButtonFoundAndBoundByTheHooksClosesTheNotice() {
        DdaySoonActivity notice = Robolectric.buildActivity(DdaySoonActivity.class).setup().get();

        // performClick returns true only when a click listener is set, so this assertion also
        // proves the close button was bound.
        assertTrue(notice.findViewById(R.id.closeButton).performClick());
        assertTrue(notice.isFinishing());
    }

    @Test
    public void popClosesTheScreensOfOneClassAndResetClosesAllTheOthers() {
        DdaySoonActivity first = Robolectric.buildActivity(DdaySoonActivity.class).setup().get();
        DdaySoonActivity second = Robolectric.buildActivity(DdaySoonActivity.class).setup().get();
        WebViewActivity other = Robolectric.buildActivity(WebViewActivity.class).setup().get();

        // The home screen closes the D-day notice with a fresh instance that only names the class.
        ActivityManager.getInstance().pop(new DdaySoonActivity());
        // The notices finish in posted tasks, so the looper must be idled before they report
        // isFinishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        assertFalse(other.isFinishing());

        // Logout and language change restart the app from a clean stack.
        ActivityManager.getInstance().reset(null);
        assertTrue(other.isFinishing());
    }
}
