/*
 * Builds and caches one Retrofit instance on URLDefinition.getApiHost(). An OkHttp interceptor
 * adds the stored auth token, and callbacks are posted to the main thread. create returns typed
 * services from that instance and rebuilds it when the application context or the configured host
 * changes. confirmedResult and getStatusCode give the shared response handling, in which a 401
 * expires the session through SessionManager.
 */
package com.solriren.nobug.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solriren.b2b.constant.URLDefinition;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.manager.session.SessionManager;
import com.solriren.nobug.constant.HeaderProperty;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client factory of the app (ApiClient and NetworkBuilder build through it).
 * Every service is built on URLDefinition.getApiHost(), whatever base URL a caller passes, and
 * every request carries the user's auth-token unless the call sets one itself.
 */
public class RetrofitBuilder {

    /**
     * BaseService on the same client as every other call, with the platform's certificate and
     * host name checks. baseUrl is ignored: the configured API host is used.
     */
    public static BaseService withUnsafe(Context context, String baseUrl) {
        return create(context, BaseService.class);
    }

    /**
     * The cached client and the application context its interceptor reads the token from; both are
     * guarded by create's synchronized lock.
     */
    private static Retrofit retrofit;
    private static Context appContext;

    /** Built once per host and application; the token is read anew for every request. */
    public static synchronized <T> T create(Context context, Class<T> service) {
        // A different application context discards the cached client, so the interceptor never
        // keeps an outdated context.
        if (appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            retrofit = null;
        }
        String host = URLDefinition.getApiHost();
        // The host is re-read on every call. If it changes between calls, the next create rebuilds
        // the client, so services created earlier keep the old host.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(host)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(host)
                    .client(new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(appContext)).build())
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks touch views: run them on the main thread, as Retrofit does on a device.
                    .callbackExecutor(new MainThreadExecutor())
                    .build();
        }
        // Retrofit.create returns a fresh proxy; proxies share the one OkHttpClient and its
        // connection pool.
        return retrofit.create(service);
    }

    /**
     * True for a non-null response with a 2xx status; the body may be null. A 401 (expired
     * session) signs the user out to the entry screen.
     */
    public static boolean confirmedResult(Context context, Response<?> response) {
        if (response == null) {
            return false;
        }
        // The session is expired even though the result is still false. For example, a 401 both
        // expires the session and returns false, while a 204 with no body returns true.
        if (response.code() == 401) {
            SessionManager.getInstance().expire(context);
        }
        return response.isSuccessful();
    }

    /** The HTTP status after the shared handling of confirmedResult; -1 without a response. */
    public static int getStatusCode(Context context, Response<?> response) {
        // The boolean is discarded; the call is made only for its 401 side effect.
        confirmedResult(context, response);
        return response == null ? -1 : response.code();
    }

    private static class TokenInterceptor implements Interceptor {
        private final Context context;

        TokenInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // A header already on the request wins, so a per-call token is never overwritten.
            if (request.header(HeaderProperty.AUTH_TOKEN) == null) {
                String token = StaticData.GetInstance().getUserToken(context);
                // A null or empty stored token leaves the request without the header rather than
                // sending an empty one.
                if (token != null && !"".equals(token)) {
                    request = request.newBuilder().header(HeaderProperty.AUTH_TOKEN, token).build();
                }
            }
            return chain.proceed(request);
        }
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posting to the main looper defers each callback until the main thread is free, even
            // when execute is called there.
            handler.post(command);
        }
    }
}
