/*
 * A Binder that carries a NotificationService reference. A bound client in the same process casts
 * the IBinder it receives to this class and calls getService.
 */
package com.solriren.b2b.service.notification;

import android.os.Binder;

/**
 * Local binder that gives in-process clients the service instance it was built with.
 */
public class NotificationBinder extends Binder {

    private NotificationService service;

    public NotificationBinder(NotificationService service) {
        this.service = service;
    }

    public NotificationService getService() {
        return service;
    }
}
