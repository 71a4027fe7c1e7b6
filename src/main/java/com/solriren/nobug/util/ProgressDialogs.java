/*
 * Facade over AlertUtil's spinner plus one static slot for a custom alert built from
 * core_dialog_alert. showAlert closes any current alert, fills in the title, message and buttons,
 * records the dialog and shows it. dismiss and its aliases close whatever is recorded. A dismiss
 * listener clears the slot only when the closing dialog is still the recorded one, so closing an
 * older alert never forgets a newer one.
 */
package com.solriren.nobug.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solriren.b2b.R;

/**
 * Loading spinner (the same one as AlertUtil) and the app's one alert at a time. The alert's
 * buttons run the listeners given and leave closing to them (dismiss); a null OK listener just
 * closes. The cancel button shows when a cancel listener is given or the alert is cancelable.
 */
public class ProgressDialogs {

    private static Dialog alertDialog;

    public static void show(Context context) {
        AlertUtil.showProgressDialog(context);
    }

    public static void showProgress(Context context) {
        show(context);
    }

    public static void hide() {
        AlertUtil.dismissProgressDialog();
    }

    public static void hideProgress() {
        hide();
    }

    public static void dismissProgress() {
        hide();
    }

    public static void showAlert(Context context, String title, String message, View.OnClickListener ok,
                                 View.OnClickListener cancel, boolean cancelable) {
        // The previous alert is closed even when the finishing check below then stops a new one
        // from being shown.
        dismiss();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.core_dialog_alert);
        dialog.setCancelable(cancelable);

        TextView titleField = (TextView) dialog.findViewById(R.id.core_alert_title);
        // A null title hides the title view entirely; an empty string keeps it visible but blank.
        if (title == null) {
            titleField.setVisibility(View.GONE);
        } else {
            titleField.setText(title);
        }
        ((TextView) dialog.findViewById(R.id.core_alert_message)).setText(message);

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        Button okButton = (Button) dialog.findViewById(R.id.core_alert_ok);
        // A given OK listener replaces the default close, so that listener must call dismiss
        // itself.
        okButton.setOnClickListener(ok != null ? ok : close);

        Button cancelButton = (Button) dialog.findViewById(R.id.core_alert_cancel);
        // Example: cancel null with cancelable false hides the button; cancel null with cancelable
        // true shows it as a plain close button.
        if (cancel != null || cancelable) {
            cancelButton.setOnClickListener(cancel != null ? cancel : close);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Back-press and outside-touch dismissals also clear the slot, but only if no
                // newer alert has taken it.
                if (alertDialog == dialog) {
                    alertDialog = null;
                }
            }
        });
        // Recorded before show so a listener triggered during show already finds the dialog.
        alertDialog = dialog;
        dialog.show();
    }

    public static void showAlertDialog(Context context, String title, String message, View.OnClickListener ok,
                                       View.OnClickListener cancel, boolean cancelable) {
        showAlert(context, title, message, ok, cancel, cancelable);
    }

    /**
     * Closes the current alert, also when ErrorDialogHelper showed it.
     */
    public static void dismiss() {
        if (alertDialog != null) {
            try {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if dismiss threw, so the next alert starts from an empty slot.
            alertDialog = null;
        }
    }

    public static void dismissAlert() {
        dismiss();
    }

    public static void dismissDialog() {
        dismiss();
    }
}
