/*
 * Runs the app's Retrofit clients against a local TestServer. One test signs up a user, stores the
 * token in preferences, and checks that a request reaches the test server's port and succeeds. The
 * other test expires the token and checks that the 401 makes confirmedResult false and empties the
 * stored token. Each call is enqueued and driven by await, which idles Robolectric's main looper
 * so that callbacks posted there run.
 */
package com.solriren.nobug.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.solriren.b2b.TestServer;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.model.billing.common.PayLoadItem;
import com.solriren.b2b.model.ranking.RankingItem;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RetrofitBuilderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.start();
        // Cleared before each test so that a token left in StaticData by another test does not
        // linger.
        StaticData.GetInstance().userToken = "";
    }

    /** Enqueues the call and waits (bounded) for its answer on the main thread. */
    private static <T> Response<T> await(Call<T> call) throws InterruptedException {
        // A one-slot array lets the anonymous callback hand back its outcome, which is either the
        // Response or the Throwable.
        final Object[] box = new Object[1];
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                box[0] = response;
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                box[0] = t;
            }
        });
        // Up to 250 rounds of 20 ms each, about 5 s in all: each round runs whatever has been
        // posted to the main looper, where Retrofit on Android delivers callbacks, then sleeps so
        // the network thread can progress.
        for (int i = 0; i < 250 && box[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A failure (a Throwable) or a timeout (still null) fails here with that value in the
        // message, so only a real HTTP response reaches the cast.
        assertTrue("no answer: " + box[0], box[0] instanceof Response);
        @SuppressWarnings("unchecked")
        Response<T> response = (Response<T>) box[0];
        return response;
    }

    @Test
    public void callsGoToTheConfiguredHostWithTheUsersToken() throws Exception {
        String token = TestServer.server().signUp("ranked@example.com", "secret1", "Ranked");
        PreferenceUtil.put(app, PreferenceProperty.USER_TOKEN, token);

        // The call site's placeholder host is not used.
        Response<PayLoadItem> payload = await(RetrofitBuilder.withUnsafe(app, "https://api.service.example/").getPayLoadId());
        assertTrue(RetrofitBuilder.confirmedResult(app, payload));
        assertEquals(URI.create(TestServer.server().baseUrl()).getPort(), payload.raw().request().url().port());
        assertNotNull(payload.body().payload_id);

        // "" asks for the user's own ranking.
        Response<RankingItem> ranking = await(ApiClient.getService(app).getRanking(""));
        assertEquals(200, ApiClient.getResponseCode(app, ranking));
        assertNotNull(ranking.body());
    }

    @Test
    public void expiredTokenGives401AndSignsOut() throws Exception {
        String token = TestServer.server().signUp("gone@example.com", "secret1", "Gone");
        PreferenceUtil.put(app, PreferenceProperty.USER_TOKEN, token);
        TestServer.server().expire(token);

        Response<RankingItem> ranking = await(ApiClient.getService(app).getRanking(""));
        assertFalse(RetrofitBuilder.confirmedResult(app, ranking));
        assertEquals(401, ApiClient.handleResponse(app, ranking));
        assertEquals("", PreferenceItemFactory.getUserToken(app));
        assertFalse(RetrofitBuilder.confirmedResult(app, null));
    }
}
