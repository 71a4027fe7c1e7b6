/*
 * Routes a fresh start by whether a user token is stored, then closes itself so Back from the next
 * screen does not return here.
 */
package com.solriren.b2b;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solriren.b2b.manager.StaticData;
import com.solriren.nobug.manager.ConfigurationManager;

/**
 * Restarts the app from the top after ActivityManager.reset(null) (language change, purchase):
 * applies the stored language, then opens MainActivity when a user token is stored, else the
 * launcher IntroActivity.
 */
public class IntroStartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The stored configuration is applied before the next screen is started, so that screen
		// opens with it.
		ConfigurationManager.setup(getApplicationContext());

		Intent intent;
		// Only an empty string counts as signed out. Any other value, null included, leads to
		// MainActivity.
		if (!"".equals(StaticData.GetInstance().getUserToken(this))) {
			intent = new Intent(this, MainActivity.class);
		} else {
			intent = new Intent(this, IntroActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
