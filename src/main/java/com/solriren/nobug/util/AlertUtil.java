/*
 * Keeps at most one indeterminate ProgressDialog in a static field. Every show first dismisses the
 * previous one, and dismiss tolerates an absent or detached dialog. The shared field is what lets
 * ProgressDialogs' spinner methods and callers here close each other's spinner.
 */
package com.solriren.nobug.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one modal loading spinner of the app. Showing a new one closes the previous one; dismissing
 * when none is shown does nothing.
 */
public class AlertUtil {

    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context) {
        showProgressDialog(context, null, false);
    }

    public static void showProgressDialog(Context context, String message) {
        showProgressDialog(context, message, false);
    }

    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        // The old spinner is closed before the finishing check, so a call from a finishing
        // activity still clears what was shown.
        dismissProgressDialog();
        // A finishing activity cannot show a new window, so no spinner is created and the field
        // stays null.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(cancelable);
            if (message != null) {
                progressDialog.setMessage(message);
            }
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure leaves no dialog recorded, so a later dismiss has nothing to act on.
            progressDialog = null;
        }
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                // The screen that showed it is already gone.
                e.printStackTrace();
            }
            // Cleared even when dismiss threw, so a failed dismiss never blocks the next show.
            progressDialog = null;
        }
    }
}
