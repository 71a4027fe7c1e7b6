/*
 * Stand-in for the AllPay payment engine (com.vt.vtpaylib), which is not served by any registry.
 * Written from the app's calls only. No payment can be made here: pay() opens AllPayActivity,
 * which closes at once without a result, as if the payer had backed out. It never reports a paid
 * result by itself.
 */
package com.vt.vtpaylib.engine;

import android.app.Activity;
import android.content.Intent;

public class AllPayEngine {

    /** Request code under which the payment screen answers to the calling activity. */
    public static final int REQUEST_CODE = 100;

    public static void pay(Activity activity, String tn, boolean productionMode) {
        Intent intent = new Intent(activity, AllPayActivity.class);
        intent.putExtra("tn", tn);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
