/*
 * Stand-in for Google Play services' ConnectionResult (not served by any registry). Written from
 * the app's calls only: the app logs the error message of a failed connection.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    private final String errorMessage;

    /**
     * This takes the message alone, whereas the real class is built from an error code.
     */
    public ConnectionResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
