/*
 * Stand-in for Google Play services' Status (not served by any registry): a status code, 0 being
 * success.
 */
package com.google.android.gms.common.api;

public final class Status {

    /** Code of a request that could not run because Play services are not there. */
    public static final int API_NOT_CONNECTED = 17;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        // Only 0 counts here, whereas the real isSuccess() also accepts negative codes.
        return statusCode == 0;
    }
}
