/*
 * Schedules one local notification per item through AlarmManager. schedule builds a broadcast
 * Intent for NotificationReceiver that carries the item, wraps it in a PendingIntent keyed by the
 * item's exp_id, and hands it to the alarm service. There is no other state. The class is a single
 * eagerly created instance, so callers may use getInstance at any time and in any order.
 */
package com.solriren.nobug.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solriren.b2b.broadcast.NotificationReceiver;
import com.solriren.b2b.model.notification.NotificationItem;

/**
 * Schedules local notifications: at triggerAtMillis the alarm sends the "localNotifications"
 * broadcast to NotificationReceiver with the item as extra "noti_data". The item's exp_id is the
 * alarm's request code, so items with different ids do not replace each other and scheduling the
 * same id again moves that alarm.
 */
public class NotificationScheduler {

    public static final String ACTION_LOCAL_NOTIFICATIONS = "localNotifications";
    public static final String EXTRA_NOTI_DATA = "noti_data";

    private static final NotificationScheduler instance = new NotificationScheduler();

    private NotificationScheduler() {
    }

    public static NotificationScheduler getInstance() {
        return instance;
    }

    public void schedule(Context context, long triggerAtMillis, NotificationItem item) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction(ACTION_LOCAL_NOTIFICATIONS);
        intent.putExtra(EXTRA_NOTI_DATA, item);

        // FLAG_UPDATE_CURRENT makes a repeated schedule for the same exp_id reuse the existing
        // PendingIntent, with its extras replaced by the newer item.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE only exists from API 23, so it is added only there.
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent operation = PendingIntent.getBroadcast(context, item.exp_id, intent, flags);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes triggerAtMillis as wall-clock time and wakes the device. set() on an
        // already scheduled identical PendingIntent replaces that alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
    }
}
