/*
 * A Binder that carries a LearningManagerService reference. A bound client in the same process
 * casts the IBinder it receives to this class and calls getService.
 */
package com.solriren.b2b.service.video;

import android.os.Binder;

/**
 * Local binder that gives in-process clients the service instance it was built with.
 */
public class LearningBinder extends Binder {

    private LearningManagerService service;

    public LearningBinder(LearningManagerService service) {
        this.service = service;
    }

    public LearningManagerService getService() {
        return service;
    }
}
