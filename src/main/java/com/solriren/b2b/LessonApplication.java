/*
 * Runs once per process before any activity is created, so the Facebook SDK is ready for every
 * screen and receiver.
 */
package com.solriren.b2b;

import android.app.Application;

import com.facebook.FacebookSdk;

/**
 * The app's start: initialises the Facebook SDK, which the login screens and the notification
 * receiver (FacebookSdk.getApplicationContext) rely on.
 */
public class LessonApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		FacebookSdk.sdkInitialize(getApplicationContext());
	}
}
