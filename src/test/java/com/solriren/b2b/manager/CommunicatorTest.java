/*
 * Sends real requests through Communicator to the test server and checks the HttpResult its
 * handler receives on the main looper. The handler stores the result and whether it ran on the
 * main thread. await idles the looper until a result appears. confirmedResult decides whether an
 * answer counts as success, and for a 401 it also signs the user out.
 */
package com.solriren.b2b.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solriren.b2b.IntroActivity;
import com.solriren.b2b.TestServer;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.util.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommunicatorTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled only by the handler. setUp and the second call in the first test reset it, so await
	 * waits for a new answer.
	 */
	private HttpResult result;
	private boolean onMainThread;

	/**
	 * The result arrives as a Serializable HttpResult under the key "jsonString" in the message's
	 * data bundle.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			result = (HttpResult) msg.getData().getSerializable("jsonString");
		}
	};

	@Before
	public void setUp() {
		TestServer.start();
		StaticData.GetInstance().userToken = "";
		Communicator.isGuest = false;
		result = null;
	}

	/**
	 * Polls up to 250 times with 20 ms sleeps, about 5 seconds, idling the main looper each round
	 * so the posted message is delivered.
	 */
	private HttpResult await() throws InterruptedException {
		for (int i = 0; i < 250 && result == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNotNull("no answer from the stand-in server", result);
		return result;
	}

	@Test
	public void guestSignInThenTokenCallReachTheConfiguredHostOnTheMainThread() throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("device_id", "device-1");
		Communicator.postHttps("/user/auth/guest/sign-in", form, handler);
		HttpResult signIn = await();
		assertTrue(onMainThread);
		assertTrue(Communicator.confirmedResult(app, signIn));
		// The sign-in answer is a JSON array, and its second element holds the "access-token".
		String token = new JSONArray(signIn.response).getJSONObject(1).getString("access-token");

		StaticData.GetInstance().userToken = token;
		result = null;
		Communicator.getHttpsWithToken(app, "/user/wallet", handler);
		HttpResult wallet = await();
		assertTrue(Communicator.confirmedResult(app, wallet));
		// A new guest account's wallet holds 0 cash.
		assertEquals(0, new JSONObject(wallet.response).getInt("cash"));
	}

	@Test
	public void expiredSessionIsNotConfirmedAndSignsOut() throws Exception {
		String token = TestServer.server().signUp("expired@example.com", "secret1", "Expired");
		PreferenceUtil.put(app, PreferenceProperty.USER_TOKEN, token);
		// Expiring the stored token makes the next authenticated call fail with 401.
		TestServer.server().expire(token);

		Communicator.getHttpsWithToken(app, "/user/wallet", handler);
		HttpResult wallet = await();
		assertEquals(401, wallet.status);
		assertFalse(Communicator.confirmedResult(app, wallet));
		// A 401 is not only unconfirmed. confirmedResult also empties the stored token and starts
		// IntroActivity.
		assertEquals("", PreferenceItemFactory.getUserToken(app));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void unknownPathAndNoAnswerAreNotConfirmed() throws Exception {
		Communicator.getHttps("/no/such/path", handler);
		HttpResult missing = await();
		assertEquals(404, missing.status);
		assertFalse(Communicator.confirmedResult(app, missing));
		// A null result is also not confirmed, and it raises no exception.
		assertFalse(Communicator.confirmedResult(app, null));
	}
}
