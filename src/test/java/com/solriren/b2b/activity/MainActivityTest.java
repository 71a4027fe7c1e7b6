/*
 * Opens MainActivity for a freshly signed-in member with a notification intent and checks what the
 * first profile load brings: the name on the home screen, a popup built from noti_data, scheduled
 * alarms, the notification opt-in and the trial entry in the toolbar menu. The steps must run in
 * this order because each dialog is found as the latest one shown.
 */
package com.solriren.b2b.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.solriren.b2b.R;
import com.solriren.b2b.activity.main.MainActivity;
import com.solriren.nobug.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by the test; tearDown destroys it without a null check, so every test must build it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        NewScreens.signIn();
        NewScreens.serveServices();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void profileLoadShowsHomeNotificationAndOptIn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Bundle notiData = new Bundle();
        notiData.putString("noti_key", "break a leg");
        notiData.putString("noti_desc", "good luck");
        Intent intent = new Intent(ctx, MainActivity.class).setAction("/main/popup/keyexpression").putExtra("noti_data", notiData);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final MainActivity main = controller.get();

        // The name appears only once the profile answer arrives, which is also when the popup has
        // been shown.
        NewScreens.waitFor(() -> "Mina".equals(((TextView) main.findViewById(R.id.nameField)).getText().toString()));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("break a leg", ((TextView) popup.findViewById(R.id.titleTextview)).getText().toString());
        // Closes the popup so the opt-in dialog that follows becomes the latest.
        NewScreens.click(popup.findViewById(R.id.ok_btn));

        // First launch: exclusive-video notifications scheduled, then the opt-in asked.
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // On first launch four alarms are scheduled before the opt-in is answered.
        assertEquals(4, shadowOf(alarms).getScheduledAlarms().size());
        // The opt-in dialog appears after a delay; one second of virtual time lets it show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        NewScreens.click(ShadowDialog.getLatestDialog().findViewById(R.id.core_alert_ok));
        // Confirming the opt-in stores ActiveNotification as true in preferences.
        assertTrue(PrefsUtil.getBoolean(ctx, "ActiveNotification", false));

        // An unused trial is offered in the menu with its full time.
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.core_toolbar);
        TextView trialTime = (TextView) toolbar.getMenu().getItem(1).getActionView().findViewById(R.id.descTextview);
        // An unused trial shows its whole length, 30:00, in the second menu item's action view.
        assertEquals("30:00", trialTime.getText().toString());
    }
}
