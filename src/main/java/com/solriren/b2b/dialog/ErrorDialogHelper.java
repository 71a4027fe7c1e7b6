/*
 * Wraps ProgressDialogs.showAlert with fixed strings. show and its alias showRetryDialog use the
 * network-error title and message and hand the caller's listener to the button unchanged, so
 * closing that dialog is the listener's job. The trial and beat variants format their arguments
 * into a message and go through showConfirm, differing only in the cancelable flag.
 */
package com.solriren.b2b.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.solriren.b2b.R;
import com.solriren.nobug.util.ProgressDialogs;

/**
 * The network-error retry dialog and the trial / beat dialogs. All are shown as the current
 * ProgressDialogs alert, so ProgressDialogs.dismiss() closes them. The trial / beat dialogs close
 * themselves and send a message to the given Handler (when not null) on confirm.
 */
public class ErrorDialogHelper {

    /**
     * The what of the message sent on confirm; handlers compare msg.what against it.
     */
    public static final int MESSAGE_CONFIRM = 1;

    public static void show(Context context, View.OnClickListener retry) {
        ProgressDialogs.showAlert(context, context.getString(R.string.core_network_error_title),
                context.getString(R.string.core_network_error_message), retry, null, true);
    }

    public static void showRetryDialog(Context context, View.OnClickListener retry) {
        show(context, retry);
    }

    public static void showUseBeatDialog(Context context, Handler handler, int beats) {
        // beats fills the message's format argument; this dialog is always cancelable.
        showConfirm(context, handler, context.getString(R.string.core_use_beat_message, beats), true);
    }

    public static void showStartTrialDialog(Context context, Handler handler, int minutes) {
        showConfirm(context, handler, context.getString(R.string.core_start_trial_message, minutes), true);
    }

    public static void showTrialExpiredDialog(Context context, Handler handler, int minutes, boolean cancelable) {
        showConfirm(context, handler, context.getString(R.string.core_trial_expired_message, minutes), cancelable);
    }

    public static void showTrialGuideDialog(Context context, Handler handler, int minutes) {
        // Passes false for cancelable, as showTrialTimeDialog does.
        showConfirm(context, handler, context.getString(R.string.core_trial_guide_message, minutes), false);
    }

    public static void showTrialTimeDialog(Context context, Handler handler, int trials, int minutes) {
        showConfirm(context, handler, context.getString(R.string.core_trial_time_message, trials, minutes), false);
    }

    public static void showBeatGuideDialog(Context context, Handler handler, boolean cancelable) {
        showConfirm(context, handler, context.getString(R.string.core_beat_guide_message), cancelable);
    }

    public static void showGuestBeatGuideDialog(Context context, Handler handler, int minutes, boolean cancelable) {
        showConfirm(context, handler, context.getString(R.string.core_guest_beat_guide_message, minutes), cancelable);
    }

    /**
     * No title is passed, only the message.
     */
    private static void showConfirm(Context context, final Handler handler, String message, boolean cancelable) {
        ProgressDialogs.showAlert(context, null, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alert is dismissed first; sendEmptyMessage only queues, so the handler runs
                // later on its own looper.
                ProgressDialogs.dismiss();
                if (handler != null) {
                    handler.sendEmptyMessage(MESSAGE_CONFIRM);
                }
            }
        }, null, cancelable);
    }
}
