/*
 * Alternate entry point for the same ApiService and status handling, delegating to ApiClient and
 * RetrofitBuilder.
 */
package com.solriren.nobug.net;

import android.content.Context;

import retrofit2.Response;

/**
 * Retrofit client of the password screen; the same client as ApiClient.
 */
public class NetworkBuilder {

    public static ApiService getService(Context context) {
        return ApiClient.getService(context);
    }

    public static int getStatusCode(Context context, Response<?> response) {
        return RetrofitBuilder.getStatusCode(context, response);
    }
}
