/*
 * Shows the shared retry dialog on a bare Robolectric activity and clicks its OK button. It then
 * checks that the caller's listener ran and that ProgressDialogs.dismiss, called from that
 * listener, closed the dialog.
 */
package com.solriren.nobug.util;

import android.app.Activity;
import android.app.Dialog;

import com.solriren.b2b.R;
import com.solriren.b2b.dialog.ErrorDialogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void retryRunsTheCallersActionAndProgressDialogsDismissClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] retried = {false};

        // The screens' retry listeners re-send the request, then close the dialog through ProgressDialogs.
        ErrorDialogHelper.showRetryDialog(activity, v -> {
            retried[0] = true;
            ProgressDialogs.dismiss();
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // performClick returns true only when a click listener is attached, so this also checks
        // that the OK button has one.
        assertTrue(dialog.findViewById(R.id.core_alert_ok).performClick());

        assertTrue(retried[0]);
        assertFalse(dialog.isShowing());
    }
}
