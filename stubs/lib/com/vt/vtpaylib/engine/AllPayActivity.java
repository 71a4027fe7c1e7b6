/*
 * Stand-in for AllPay's payment screen (com.vt.vtpaylib). No payment service can be reached, so it
 * closes at once with RESULT_CANCELED and no data.
 */
package com.vt.vtpaylib.engine;

import android.app.Activity;
import android.os.Bundle;

public class AllPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
