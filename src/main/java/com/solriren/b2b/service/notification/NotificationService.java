/*
 * Bound service that hands each binding client a NotificationBinder. When it is started with the
 * getNotifications action while the ActiveNotification preference is true, it stops itself.
 */
package com.solriren.b2b.service.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solriren.nobug.util.PrefsUtil;

public class NotificationService extends Service {

    private NotificationBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new binder and overwrites the field.
        binder = new NotificationBinder(this);

        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks Android to call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Stops only when an intent with an action arrives, that action is getNotifications
            // and the preference is true; the preference defaults to false, so an unset one keeps
            // the service running.
            if ((intent != null && intent.getAction() != null) && intent.getAction().equals("getNotifications")
                    && PrefsUtil.getBoolean(getApplicationContext(), "ActiveNotification", false)) {
                finishService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void finishService() {
        stopSelf();
    }
}
