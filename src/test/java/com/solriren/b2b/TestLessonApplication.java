/*
 * Robolectric uses this application for the tests in this package. It adjusts two pieces of
 * process-wide state before the normal application start-up runs.
 */
package com.solriren.b2b;

import static org.robolectric.Shadows.shadowOf;

import com.facebook.FacebookSdk;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric creates this in place of the manifest's LessonApplication ("Test" + its name).
 * There are no Google Play services here: the Facebook SDK's advertising-id lookup (run on its
 * background threads) must find no service. Robolectric would otherwise answer the binding with a
 * null binder, which the SDK turns into a NullPointerException in whatever test runs the main
 * looper next.
 */
public class TestLessonApplication extends LessonApplication {

    @Override
    public void onCreate() {
        // Makes bindService fail for the advertising-id action, so the SDK's lookup finds no
        // service instead of receiving a null binder.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The SDK's statics outlive each test's application: initialise it again on this one.
        ReflectionHelpers.setStaticField(FacebookSdk.class, "sdkInitialized", false);
        // Runs last, so the application's own start-up sees both the reset flag and the unbindable
        // action.
        super.onCreate();
    }
}
