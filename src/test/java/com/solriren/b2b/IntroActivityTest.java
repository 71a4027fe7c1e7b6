/*
 * Robolectric tests of the entry screen that the launcher opens. They check which screen each
 * button starts and the runtime permission request that comes first. They also cover how guest,
 * e-mail and Facebook sign-ins store the user and guest tokens in preferences. Each test starts
 * TestServer and resets the session, so stored tokens do not carry over between tests. Facebook
 * sign-in is driven by pulling the registered callback out of the SDK's callback manager by
 * reflection and calling it with a built LoginResult.
 */
package com.solriren.b2b;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.Communicator;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /**
     * The application context, refreshed in setUp, through which preferences are read and written.
     */
    private Context ctx;

    @Before
    public void setUp() {
        TestServer.start();
        // Clears any tokens or state left by an earlier test before each launch.
        EntryTests.resetSession();
        ctx = RuntimeEnvironment.getApplication();
    }

    /** Starts the screen the manifest names as launcher, as the launcher does. */
    private IntroActivity launchFromManifest() {
        // Goes through the package manager so the test also proves the manifest's launcher entry
        // points at IntroActivity.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals(IntroActivity.class.getName(), launch.getComponent().getClassName());
        return EntryTests.launch(IntroActivity.class, launch);
    }

    private static String started(Intent intent) {
        // Reduces a started Intent to its target class name for comparison.
        return intent.getComponent().getClassName();
    }

    @Test
    public void launcherShowsTheEntryScreen() {
        IntroActivity intro = launchFromManifest();
        // Every entry control must be on screen: Facebook, login, join, skip and the terms field.
        for (int id : new int[]{R.id.facebook, R.id.login, R.id.join, R.id.skip_text, R.id.termsField}) {
            assertTrue(intro.findViewById(id).isShown());
        }
    }

    @Test
    public void entryWaitsForPermissionsThenOpensLoginAndSignUp() {
        IntroActivity intro = launchFromManifest();
        // Permissions are not yet granted, so the click starts a permission request instead of the
        // login screen.
        EntryTests.click(intro, R.id.login);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(intro).getNextStartedActivity().getAction());
        // The queue is empty after the request, which proves the login screen was not opened as
        // well.
        assertNull(shadowOf(intro).getNextStartedActivity());
        // The request asks for audio recording and external storage write and read, in that order.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, shadowOf(intro).getLastRequestedPermission().requestedPermissions);

        // With the permissions granted, the same click now goes straight to the login screen.
        EntryTests.grantEntryPermissions();
        EntryTests.click(intro, R.id.login);
        assertEquals(LoginActivity.class.getName(), started(shadowOf(intro).getNextStartedActivity()));

        // A stale Facebook token is planted so the check below can show that joining by e-mail
        // clears it.
        Communicator.facebookToken = "left-over";
        EntryTests.click(intro, R.id.join);
        Intent join = shadowOf(intro).getNextStartedActivity();
        assertEquals(SignUp1Activity.class.getName(), started(join));
        // The default is true, so reading false proves the extra was set explicitly to false.
        assertFalse(join.getBooleanExtra("isFacebook", true));
        assertEquals("", Communicator.facebookToken);
    }

    @Test
    public void skipSignsInAsGuestAndAReturningGuestKeepsTheToken() throws Exception {
        // Permissions are granted before launch so skip proceeds without a permission prompt.
        EntryTests.grantEntryPermissions();
        IntroActivity intro = launchFromManifest();
        EntryTests.click(intro, R.id.skip_text);
        assertEquals(MainActivity.class.getName(), started(EntryTests.nextStarted(intro)));
        String guest = PreferenceItemFactory.getUserToken(ctx);
        assertFalse(guest.isEmpty());
        // A guest sign-in stores the same token as both the user token and the guest token.
        assertEquals(guest, PreferenceItemFactory.getGuestUserToken(ctx));
        assertTrue(intro.isFinishing());

        IntroActivity again = launchFromManifest();
        EntryTests.click(again, R.id.skip_text);
        assertEquals(MainActivity.class.getName(), started(shadowOf(again).getNextStartedActivity()));
        assertEquals(guest, PreferenceItemFactory.getUserToken(ctx));
    }

    @Test
    public void skipAfterEmailSignInSignsInAsGuestInsteadOfStoringNoToken() throws Exception {
        EntryTests.grantEntryPermissions();
        // As left by an e-mail sign-in: a user token and a blank guest token.
        PreferenceUtil.put(ctx, PreferenceProperty.USER_TOKEN, TestServer.server().signUp("skip@example.com", "secret1", "Skip"));
        // A blank guest token is the case under test: skip must then obtain a fresh guest token
        // instead of copying the empty one.
        PreferenceUtil.put(ctx, PreferenceProperty.USER_GUEST_TOKEN, "");
        IntroActivity intro = launchFromManifest();
        EntryTests.click(intro, R.id.skip_text);
        assertEquals(MainActivity.class.getName(), started(EntryTests.nextStarted(intro)));
        assertFalse(PreferenceItemFactory.getUserToken(ctx).isEmpty());
        // After skip, the stored user token is the new guest token.
        assertEquals(PreferenceItemFactory.getUserToken(ctx), PreferenceItemFactory.getGuestUserToken(ctx));
    }

    @Test
    public void facebookLoginCallbackSignsUpNewUsersAndSignsInKnownOnes() throws Exception {
        EntryTests.grantEntryPermissions();
        IntroActivity intro = launchFromManifest();
        EntryTests.click(intro, R.id.facebook);
        // The Facebook button hands control to the SDK's own activity. The tests then play back
        // the SDK's answer through the callback.
        assertEquals("com.facebook.FacebookActivity", started(shadowOf(intro).getNextStartedActivity()));

        // The Facebook service answers: a user the server does not know yet.
        Profile.setCurrentProfile(new Profile("fb-1", "Ann", "", "Lee", "Ann Lee", null));
        // The name in the sign-up intent comes from the Profile set just above, which is why the
        // test expects "Ann Lee".
        facebookCallback(intro).onSuccess(loginResult("fb-token-1", "fb-1"));
        Intent signUp = EntryTests.nextStarted(intro);
        assertEquals(SignUp1Activity.class.getName(), started(signUp));
        assertTrue(signUp.getBooleanExtra("isFacebook", false));
        assertEquals("Ann Lee", signUp.getStringExtra("facebookName"));
        // The picture link only has to contain the Facebook user id.
        assertTrue(signUp.getStringExtra("facebookImg").contains("fb-1"));
        // The Facebook token and user id from the login result are stored in preferences before
        // sign-up begins.
        assertEquals("fb-token-1", PreferenceUtil.getString(ctx, PreferenceProperty.FACEBOOK_TOKEN));
        assertEquals("fb-1", PreferenceUtil.getString(ctx, PreferenceProperty.FRIEND_ACCESS_ID));

        // A Facebook user with an account.
        new OkHttpClient().newCall(new Request.Builder().url(TestServer.server().baseUrl() + "user/auth/email/sign-up")
                .header(Communicator.FACEBOOK_TOKEN_HEADER, "fb-token-2")
                .post(new FormBody.Builder().add("email", "fb2@example.com").add("password", "secret1")
                        .add("name", "Bo").add("country", "AA").add("device_id", "d").build())
                .build()).execute().close();
        // A guest token is planted so the test can show that a Facebook sign-in clears it.
        PreferenceUtil.put(ctx, PreferenceProperty.USER_GUEST_TOKEN, "guest");
        facebookCallback(intro).onSuccess(loginResult("fb-token-2", "fb-2"));
        Intent main = EntryTests.nextStarted(intro);
        assertEquals(MainActivity.class.getName(), started(main));
        assertTrue(main.getBooleanExtra("isFacebook", false));
        assertNotEquals("", PreferenceItemFactory.getUserToken(ctx));
        // A known Facebook user gets a user token and the guest token is emptied.
        assertEquals("", PreferenceItemFactory.getGuestUserToken(ctx));
    }

    @After
    public void tearDown() {
        // The Facebook SDK keeps its profile across tests.
        Profile.setCurrentProfile(null);
    }

    /**
     * Builds an access token for the SDK's configured application id, with null permissions, dates
     * and other optional fields, and wraps it in a LoginResult with empty granted and declined
     * sets.
     */
    private static LoginResult loginResult(String token, String userId) {
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), userId,
                null, null, null, null, null);
        return new LoginResult(accessToken, Collections.<String>emptySet(), Collections.<String>emptySet());
    }

    /** The callback IntroActivity registered with the Facebook LoginManager. */
    @SuppressWarnings("unchecked")
    private static FacebookCallback<LoginResult> facebookCallback(IntroActivity intro) throws Exception {
        // Reads the private callbacks map of the SDK's CallbackManagerImpl. This depends on that
        // field name staying the same in the SDK.
        Field callbacks = CallbackManagerImpl.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        // Takes the first registered entry, which assumes the screen registered only one. An empty
        // map makes next() throw NoSuchElementException before the AssertionError below can be
        // reached.
        Object registered = ((Map<?, ?>) callbacks.get(intro.callbackManager)).values().iterator().next();
        // The registered wrapper holds the FacebookCallback in a field. The first field whose type
        // is a FacebookCallback is taken as the screen's callback.
        for (Field f : registered.getClass().getDeclaredFields()) {
            if (FacebookCallback.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                return (FacebookCallback<LoginResult>) f.get(registered);
            }
        }
        throw new AssertionError("no Facebook callback registered");
    }
}
