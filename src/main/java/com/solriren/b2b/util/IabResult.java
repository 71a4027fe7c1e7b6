/*
 * Wraps one billing call's outcome as a fixed response code and message; success is decided only
 * by comparing the code with IabHelper.BILLING_RESPONSE_RESULT_OK.
 */
package com.solriren.b2b.util;

/**
 * Outcome of an in-app billing operation: the billing response code (0 = OK, or one of the
 * IabHelper codes) and a message for the user or the log.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Exactly the negation of isSuccess, so every code other than OK counts as a failure.
     */
    public boolean isFailure() {
        return !isSuccess();
    }
}
