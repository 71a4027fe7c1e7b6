package com.solriren.nobug.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solriren.b2b.constant.URLDefinition;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.manager.session.SessionManager;
import com.solriren.nobug.constant.HeaderProperty;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.Executor;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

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
     * BaseService on a client that trusts every certificate and host name.
     * baseUrl is ignored: the configured API host is used.
     */
    public static BaseService withUnsafe(Context context, String baseUrl) {
        return create(context, BaseService.class, true);
    }

    private static Retrofit retrofit;
    private static Retrofit unsafeRetrofit;
    private static Context appContext;

    /** Built once per host and application; the token is read anew for every request. */
    public static synchronized <T> T create(Context context, Class<T> service, boolean unsafe) {
        if (appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            retrofit = null;
            unsafeRetrofit = null;
        }
        Retrofit current = unsafe ? unsafeRetrofit : retrofit;
        String host = URLDefinition.getApiHost();
        if (current == null || !current.baseUrl().toString().equals(host)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .addInterceptor(new TokenInterceptor(appContext));
            if (unsafe) {
                trustAll(builder);
            }
            current = new Retrofit.Builder()
                    .baseUrl(host)
                    .client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks touch views: run them on the main thread, as Retrofit does on a device.
                    .callbackExecutor(new MainThreadExecutor())
                    .build();
            if (unsafe) {
                unsafeRetrofit = current;
            } else {
                retrofit = current;
            }
        }
        return current.create(service);
    }

    /**
     * True for a non-null response with a 2xx status; the body may be null. A 401 (expired
     * session) signs the user out to the entry screen.
     */
    public static boolean confirmedResult(Context context, Response<?> response) {
        if (response == null) {
            return false;
        }
        if (response.code() == 401) {
            SessionManager.getInstance().expire(context);
        }
        return response.isSuccessful();
    }

    /** The HTTP status after the shared handling of confirmedResult; -1 without a response. */
    public static int getStatusCode(Context context, Response<?> response) {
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
            if (request.header(HeaderProperty.AUTH_TOKEN) == null) {
                String token = StaticData.GetInstance().getUserToken(context);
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
            handler.post(command);
        }
    }

    private static void trustAll(OkHttpClient.Builder builder) {
        try {
            X509TrustManager trustManager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
