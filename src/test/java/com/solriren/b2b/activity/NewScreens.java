/*
 * Shared steps for the screen tests. signIn and signOut write the same session places: the
 * StaticData token, the guest flags and the USER_TOKEN preference, so screens and tests see one
 * user. waitFor is the core: it idles the main looper, re-checks a condition and sleeps 20 ms
 * between tries for up to five seconds, because server answers come back on other threads.
 * loadProfile and nextStarted build on waitFor, and click idles after each click so posted work
 * has run before the caller checks.
 */
package com.solriren.b2b.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.solriren.b2b.TestServer;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.manager.session.SessionManager;
import com.solriren.b2b.model.profile.ProfileItem;
import com.solriren.b2b.service.sound.SoundService;
import com.solriren.b2b.service.video.LearningManagerService;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.util.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the new-generation screen tests. */
final class NewScreens {
    private NewScreens() {
    }

    /** A fresh signed-in member on the stand-in server; returns the token. */
    static String signIn() {
        TestServer.start();
        // System.nanoTime in the address gives each call a new account, so tests do not see each
        // other's data.
        String token = TestServer.server().signUp("u" + System.nanoTime() + "@mail.test", "secret1", "Mina");
        // The token is written to StaticData and the preference, and the guest flag is cleared in
        // both StaticData and Communicator.
        StaticData.GetInstance().userToken = token;
        StaticData.GetInstance().isGuest = false;
        Communicator.isGuest = false;
        PreferenceUtil.put(RuntimeEnvironment.getApplication(), PreferenceProperty.USER_TOKEN, token);
        return token;
    }

    /** A bought, refundable pass of the user; returns its order number. */
    static String buyPass(String token) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("store_id", "pass.en.30");
        // request returns an array whose element 1 is the answer body.
        String answer = TestServer.server().request("POST", "payment/allpay/transaction", token, form)[1];
        // Regex pulls the tn field's value out of the JSON body; with no match, replaceAll returns
        // the whole body unchanged.
        String tn = answer.replaceAll(".*\"tn\":\"(\\w+)\".*", "$1");
        // The purchase is recorded on the server before the GET below confirms the transaction.
        TestServer.server().recordPurchase("pass.en.30", tn);
        TestServer.server().request("GET", "payment/allpay/transaction?tn=" + tn, token, null);
        // Refreshes the session profile so screens opened afterwards see the new pass.
        loadProfile();
        return tn;
    }

    /** Lets the home screen bind the app's sound and learning services, as the platform does. */
    static void serveServices() {
        Application app = RuntimeEnvironment.getApplication();
        // The Facebook SDK's advertising-id lookup cannot bind Play services here.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Intent sound = new Intent(app, SoundService.class);
        // A matching bindService intent receives this component and the binder of a fully set-up
        // service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(sound, new ComponentName(app, SoundService.class),
                Robolectric.setupService(SoundService.class).onBind(sound));
        Intent learning = new Intent(app, LearningManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(learning, new ComponentName(app, LearningManagerService.class),
                Robolectric.setupService(LearningManagerService.class).onBind(learning));
    }

    static void signOut() {
        // An empty token in StaticData and the preference marks the user signed out;
        // StaticData.isGuest is left as it was.
        StaticData.GetInstance().userToken = "";
        Communicator.isGuest = false;
        PreferenceUtil.put(RuntimeEnvironment.getApplication(), PreferenceProperty.USER_TOKEN, "");
    }

    /** Loads the signed-in user's profile into the session, as the home screen does. */
    static ProfileItem loadProfile() throws Exception {
        // A one-element array lets the callbacks set a flag the lambda reads; both success and
        // failure set it, so a failed refresh still ends the wait and getUser returns whatever the
        // session holds.
        final boolean[] done = {false};
        SessionManager.getInstance().refreshProfile(RuntimeEnvironment.getApplication(), new retrofit2.Callback<ProfileItem>() {
            @Override
            public void onResponse(retrofit2.Call<ProfileItem> call, retrofit2.Response<ProfileItem> response) {
                done[0] = true;
            }

            @Override
            public void onFailure(retrofit2.Call<ProfileItem> call, Throwable t) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return SessionManager.getInstance().getUser();
    }

    static void click(View view) {
        assertNotNull(view);
        // performClick returns false when the view has no click listener, so this fails the test
        // for a view without a handler.
        assertTrue(view.performClick());
        // Runs the work the click posted before the caller checks the result.
        idle();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers arrive from other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Five-second deadline in real time, since the answers come from other threads.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            // Checked only after the condition, so a condition that holds on the last try still
            // passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for the next screen the activity starts. */
    static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the one found is kept in
        // the array for the caller.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
