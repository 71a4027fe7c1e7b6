/*
 * Holds one Otto Bus created at class load; the private constructor leaves getInstance as the only
 * way to reach it.
 */
package com.solriren.nobug.event.provider;

import com.squareup.otto.Bus;

/**
 * The app's one event bus. Posting and registering must happen on the main thread.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
