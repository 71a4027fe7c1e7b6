/*
 * Thin static facade over RetrofitBuilder. Every getter returns an ApiService proxy built on the
 * shared Retrofit instance. Every status helper forwards to RetrofitBuilder.getStatusCode, so each
 * one runs the shared 401 handling and returns the HTTP code, or -1 for a null response.
 */
package com.solriren.nobug.net;

import android.content.Context;

import retrofit2.Response;

/**
 * Retrofit client of the new screens; built by RetrofitBuilder on the configured API host.
 * getService, getApi and getInstance give the same service; the status helpers all return the
 * HTTP code after the shared handling (401 signs the user out, without a dialog).
 */
public class ApiClient {

    /**
     * Each call creates a new proxy; the Retrofit client behind it is cached and rebuilt only when
     * the host or application context changes.
     */
    public static ApiService getService(Context context) {
        return RetrofitBuilder.create(context, ApiService.class);
    }

    public static ApiService getApi(Context context) {
        return getService(context);
    }

    public static ApiService getInstance(Context context) {
        return getService(context);
    }

    /**
     * The four status helpers behave identically, for example returning 404 for a 404 response and
     * -1 for null.
     */
    public static int getResponseCode(Context context, Response<?> response) {
        return RetrofitBuilder.getStatusCode(context, response);
    }

    public static int handleResponse(Context context, Response<?> response) {
        return RetrofitBuilder.getStatusCode(context, response);
    }

    public static int handleResponseCode(Context context, Response<?> response) {
        return RetrofitBuilder.getStatusCode(context, response);
    }

    public static int getStatusCode(Context context, Response<?> response) {
        return RetrofitBuilder.getStatusCode(context, response);
    }
}
