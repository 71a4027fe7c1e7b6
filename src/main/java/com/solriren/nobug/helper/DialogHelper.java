/*
 * Thin static aliases over ProgressDialogs. showConfirmDialog and dismissDialog map to the alert
 * calls, and showProgress and hideProgress map to the spinner calls. Every argument is passed
 * through unchanged.
 */
package com.solriren.nobug.helper;

import android.content.Context;
import android.view.View;

import com.solriren.nobug.util.ProgressDialogs;

/**
 * Same alert and spinner as ProgressDialogs, under the names some screens use.
 */
public class DialogHelper {

    public static void showConfirmDialog(Context context, String title, String message, View.OnClickListener ok,
                                         View.OnClickListener cancel, boolean cancelable) {
        ProgressDialogs.showAlert(context, title, message, ok, cancel, cancelable);
    }

    public static void dismissDialog() {
        ProgressDialogs.dismiss();
    }

    public static void showProgress(Context context) {
        ProgressDialogs.show(context);
    }

    public static void hideProgress() {
        ProgressDialogs.hide();
    }
}
