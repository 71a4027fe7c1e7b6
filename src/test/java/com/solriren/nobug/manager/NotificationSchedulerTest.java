/*
 * Schedules a notification one minute ahead through NotificationScheduler, then uses Robolectric's
 * shadow alarm manager to check that the alarm fires at exactly that time with a broadcast that
 * carries the item to NotificationReceiver.
 */
package com.solriren.nobug.manager;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.solriren.b2b.broadcast.NotificationReceiver;
import com.solriren.b2b.model.notification.NotificationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationSchedulerTest {

    @Test
    public void alarmBroadcastsTheItemToTheReceiverAtItsTime() {
        Context ctx = RuntimeEnvironment.getApplication();
        // One minute ahead keeps the trigger in the future, and the test then expects exactly this
        // value back from the alarm.
        long at = System.currentTimeMillis() + 60000L;
        NotificationItem item = new NotificationItem();
        item.exp_id = -1;
        item.description = "trial over";
        NotificationScheduler.getInstance().schedule(ctx, at, item);

        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm gives the earliest pending alarm without removing it; only one is
        // scheduled here, so it is the one just set.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());
        Intent sent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), sent.getComponent().getClassName());
        assertEquals("localNotifications", sent.getAction());
        assertEquals("trial over", ((NotificationItem) sent.getSerializableExtra("noti_data")).description);
    }
}
