/*
 * Sends the old screens' HTTP requests. Each public method builds an OkHttp request for
 * URLDefinition.getUrl(path), picks a token and hands both to send. send adds the auth header,
 * runs the call on a pooled daemon thread and posts the HttpResult back through the caller's
 * Handler. Methods taking a Context first store its application context, which guestToken needs
 * later. The static isGuest and facebookToken fields are shared mutable state, read when each
 * request is built. Callers judge results with confirmedResult, which also ends the session on a
 * 401.
 */
package com.solriren.b2b.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solriren.b2b.constant.URLDefinition;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.session.SessionManager;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.nobug.constant.HeaderProperty;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP calls of the old screens. Each call runs off the main thread on the configured API host
 * (URLDefinition.getApiHost() + path) and hands one Message to the caller's Handler, whose data
 * holds the HttpResult (status, body text) under "jsonString". Status 0 means no response.
 */
public class Communicator {

	/**
	 * Bundle key under which send stores the HttpResult; receivers such as GuestLogin read it back
	 * with getSerializable.
	 */
	public static final String RESULT_KEY = "jsonString";
	/** Header carrying the Facebook access token. */
	public static final String FACEBOOK_TOKEN_HEADER = "facebook-token";

	/** Facebook access token of the last Facebook login. */
	public static String facebookToken = "";
	/**
	 * True while the user is a guest: sign-in and sign-up then carry the guest's token so the
	 * server can turn the guest account into the new one.
	 */
	public static boolean isGuest = false;

	/**
	 * A cached pool gives each concurrent call its own thread and reuses idle ones. The threads
	 * are daemon, so pending calls do not keep the VM alive, and they are named for thread dumps.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "Communicator");
			thread.setDaemon(true);
			return thread;
		}
	});
	/**
	 * One client for all calls, so every request shares its connection pool and settings.
	 */
	private static final OkHttpClient client = new OkHttpClient();
	/**
	 * Set by remember. Holding the application context rather than an activity keeps no screen
	 * alive; it stays null until a method taking a Context has run.
	 */
	private static Context appContext;

	/**
	 * GET that carries the signed-in user's token.
	 */
	public static void getHttpsWithToken(Context context, String path, Handler handler) {
		remember(context);
		send(new Request.Builder().url(URLDefinition.getUrl(path)).get(), userToken(context), handler);
	}

	/**
	 * GET without a Context. It carries the guest token only when isGuest is set and an earlier
	 * call stored a context; otherwise it sends no auth header.
	 */
	public static void getHttps(String path, Handler handler) {
		send(new Request.Builder().url(URLDefinition.getUrl(path)).get(), guestToken(), handler);
	}

	/**
	 * Form POST with the same guest-token rule as getHttps.
	 */
	public static void postHttps(String path, Map<String, String> form, Handler handler) {
		send(new Request.Builder().url(URLDefinition.getUrl(path)).post(formBody(form)), guestToken(), handler);
	}

	public static void postHttpsWithToken(Context context, String path, Map<String, String> form, Handler handler) {
		remember(context);
		send(new Request.Builder().url(URLDefinition.getUrl(path)).post(formBody(form)), userToken(context), handler);
	}

	/**
	 * Carries the Facebook token, and the user's token when there is one (linking Facebook to
	 * the signed-in account needs it).
	 */
	public static void postHttpsWithFacebook(Context context, String path, Map<String, String> form, Handler handler) {
		remember(context);
		Request.Builder builder = new Request.Builder().url(URLDefinition.getUrl(path)).post(formBody(form));
		// Here the header is always sent, empty when no token is held; sendSignUpImg instead
		// leaves it out.
		builder.header(FACEBOOK_TOKEN_HEADER, facebookToken == null ? "" : facebookToken);
		send(builder, userToken(context), handler);
	}

	/** Multipart form with the user's token; filePath "" sends no file. */
	public static void sendSettingData(Context context, String path, Map<String, String> form, String filePath, Handler handler) {
		remember(context);
		send(new Request.Builder().url(URLDefinition.getUrl(path)).post(multipartBody(form, filePath)), userToken(context), handler);
	}

	/**
	 * Multipart sign-up form without a user token; imgPath "" sends no image. A Facebook token
	 * left by a Facebook login makes it a Facebook sign-up.
	 */
	public static void sendSignUpImg(Context context, String path, Map<String, String> form, String imgPath, Handler handler) {
		remember(context);
		Request.Builder builder = new Request.Builder().url(URLDefinition.getUrl(path)).post(multipartBody(form, imgPath));
		if (facebookToken != null && !"".equals(facebookToken)) {
			builder.header(FACEBOOK_TOKEN_HEADER, facebookToken);
		}
		send(builder, guestToken(), handler);
	}

	/**
	 * True only for a result with a 2xx status. A 401 means the session expired: the user is
	 * signed out to the entry screen.
	 */
	public static boolean confirmedResult(Context context, HttpResult result) {
		// A null result counts as a failure and leaves the session alone.
		if (result == null) {
			return false;
		}
		// Example: status 401 ends the session and still returns false, while status 0 (no
		// response) returns false without any expiry. A null context skips the expiry.
		if (result.status == 401 && context != null) {
			SessionManager.getInstance().expire(context);
		}
		return result.status >= 200 && result.status < 300;
	}

	private static void send(final Request.Builder builder, String token, final Handler handler) {
		// An empty token means no auth header at all, rather than an empty one.
		if (token != null && !"".equals(token)) {
			builder.header(HeaderProperty.AUTH_TOKEN, token);
		}
		// The request is built on the caller's thread, so the worker only ever touches the
		// finished Request.
		final Request request = builder.build();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpResult result = new HttpResult();
				result.response = "";
				Response response = null;
				try {
					// This is a blocking call, which is why it runs on a pool thread. Any failure
					// (no network, timeout, read error) leaves status unset and response "", so
					// callers see no response.
					response = client.newCall(request).execute();
					result.status = response.code();
					result.response = response.body() != null ? response.body().string() : "";
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (response != null) {
						// Closing in finally releases the connection even when reading the body
						// threw.
						response.close();
					}
				}

				// A message goes out on success and on failure alike, so each call gives its
				// handler exactly one message. With a null handler the result is dropped.
				if (handler != null) {
					Message msg = handler.obtainMessage();
					Bundle data = new Bundle();
					data.putSerializable(RESULT_KEY, result);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		});
	}

	private static RequestBody formBody(Map<String, String> form) {
		FormBody.Builder builder = new FormBody.Builder();
		if (form != null) {
			for (Map.Entry<String, String> entry : form.entrySet()) {
				// Null values are sent as empty fields, not dropped.
				builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
			}
		}
		return builder.build();
	}

	private static RequestBody multipartBody(Map<String, String> form, String filePath) {
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		int parts = 0;
		if (form != null) {
			for (Map.Entry<String, String> entry : form.entrySet()) {
				builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
				parts++;
			}
		}
		// A blank path, or a file that does not exist, is skipped without error; the rest of the
		// form is still sent.
		if (filePath != null && !"".equals(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				// The file always goes as part "profile", labelled image/jpeg and named after the
				// file.
				builder.addFormDataPart("profile", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
				parts++;
			}
		}
		// A multipart body needs at least one part.
		return parts > 0 ? builder.build() : formBody(null);
	}

	private static void remember(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext();
		}
	}

	private static String userToken(Context context) {
		return StaticData.GetInstance().getUserToken(context);
	}

	private static String guestToken() {
		// Only a guest gets a token from this method; when isGuest is false, getHttps and
		// postHttps send no auth header.
		if (!isGuest || appContext == null) {
			return "";
		}
		return PreferenceItemFactory.getGuestUserToken(appContext);
	}
}
