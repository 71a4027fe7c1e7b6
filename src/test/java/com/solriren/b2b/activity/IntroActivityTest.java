/*
 * Drives IntroActivity under Robolectric against the local TestServer and checks where it sends
 * signed-in and signed-out users. setUp always starts from a signed-out session, and tests that
 * need a member call NewScreens.signIn afterwards. launch builds the activity and then advances
 * the main looper by two seconds, so a delayed hand-off after the splash has run before the test
 * looks for the next started activity. The controller field is shared between launch and tearDown,
 * so whichever activity was built last is destroyed after the test.
 */
package com.solriren.b2b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.solriren.b2b.R;
import com.solriren.b2b.TestServer;
import com.solriren.b2b.activity.main.MainActivity;
import com.solriren.b2b.event.IndexEvent;
import com.solriren.b2b.model.auth.FacebookItem;
import com.solriren.nobug.event.provider.BusProvider;
import com.solriren.nobug.view.viewpager.NonViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /**
     * Holds the most recently built activity; a test that destroys its own activity sets this to
     * null so tearDown skips it.
     */
    private ActivityController<IntroActivity> controller;

    @Before
    public void setUp() {
        TestServer.start();
        // Clears the token so IntroActivity shows its pages instead of passing the user on; signIn
        // in a test sets a fresh token after this.
        NewScreens.signOut();
    }

    @After
    public void tearDown() {
        // Null when the test already destroyed its activity and cleared the field, as the
        // splash-leave test does.
        if (controller != null) {
            controller.destroy();
        }
    }

    private IntroActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(IntroActivity.class, intent).setup();
        // Two seconds of virtual time lets a posted splash delay fire; the splash-leave test uses
        // the same span to show that nothing starts after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return controller.get();
    }

    @Test
    public void signedInUserIsPassedOnToHomeWithTheNotification() throws Exception {
        NewScreens.signIn();
        Bundle notiData = new Bundle();
        notiData.putString("noti_key", "break a leg");
        // Both the action and the nested noti_data bundle must reach MainActivity unchanged, as
        // the three asserts below check.
        Intent intent = new Intent("/main/popup/keyexpression").putExtra("noti_data", notiData);

        IntroActivity intro = launch(intent);

        Intent next = NewScreens.nextStarted(intro);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/main/popup/keyexpression", next.getAction());
        assertEquals("break a leg", next.getBundleExtra("noti_data").getString("noti_key"));
    }

    @Test
    public void signedInUserWhoLeavesDuringTheSplashIsNotPassedOn() {
        NewScreens.signIn();
        // Built without launch so the looper is not advanced before the activity is destroyed.
        controller = Robolectric.buildActivity(IntroActivity.class, new Intent()).setup();
        IntroActivity intro = controller.get();
        controller.destroy();
        controller = null;
        // Advancing time after destroy runs whatever the splash had scheduled; a null next
        // activity shows the hand-off did not outlive the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void pagerLeadsToTheAuthPagesAndBack() {
        IntroActivity intro = launch(new Intent());
        NonViewPager pager = (NonViewPager) intro.findViewById(R.id.viewPager);
        // Signed out, the splash layer is already hidden after launch, and the intro page with its
        // skip link is current.
        assertEquals(View.GONE, intro.findViewById(R.id.splashLayer).getVisibility());
        assertTrue(intro.findViewById(R.id.skipField).isShown());
        assertEquals(IndexEvent.PAGE_INTRO, pager.getCurrentItem());

        NewScreens.click(intro, R.id.introSignUpButton);
        assertEquals(IndexEvent.PAGE_AUTH, pager.getCurrentItem());
        assertTrue(intro.findViewById(R.id.signUpForm).isShown());

        NewScreens.click(intro, R.id.toLoginField);
        assertTrue(intro.findViewById(R.id.loginForm).isShown());

        // A Facebook user without an account lands on the sign-up form with their name and e-mail.
        FacebookItem item = new FacebookItem();
        item.name = "Mina";
        item.email = "mina@mail.test";
        // The event carries the Facebook name and e-mail; only the e-mail field is asserted.
        BusProvider.getInstance().post(new IndexEvent(IndexEvent.PAGE_FACEBOOK, 0, item));
        // Bus delivery and the page switch run on the main looper, so it is idled before the
        // checks.
        NewScreens.idle();
        assertTrue(intro.findViewById(R.id.signUpForm).isShown());
        assertEquals("mina@mail.test", ((EditText) intro.findViewById(R.id.emailField)).getText().toString());

        // Back from the auth pages returns to the intro page rather than finishing the activity.
        intro.onBackPressed();
        NewScreens.idle();
        assertEquals(IndexEvent.PAGE_INTRO, pager.getCurrentItem());
        assertFalse(intro.isFinishing());
    }

    @Test
    public void emailLoginAndSkipBothReachHome() throws Exception {
        // The account is registered on the server first so the login form has credentials that
        // succeed.
        TestServer.server().signUp("lee@mail.test", "secret1", "Lee");
        IntroActivity intro = launch(new Intent());
        NewScreens.click(intro, R.id.introLoginButton);
        ((EditText) intro.findViewById(R.id.loginEmailField)).setText("lee@mail.test");
        ((EditText) intro.findViewById(R.id.loginPasswordField)).setText("secret1");
        NewScreens.click(intro, R.id.loginButton);
        assertEquals(MainActivity.class.getName(), NewScreens.nextStarted(intro).getComponent().getClassName());
        // Destroyed here because the second launch below replaces the controller, and tearDown
        // only destroys the new one.
        controller.destroy();

        // Clears any token the login left, so the second launch starts signed out and the skip
        // link is what reaches home.
        NewScreens.signOut();
        intro = launch(new Intent());
        NewScreens.click(intro, R.id.skipField);
        assertEquals(MainActivity.class.getName(), NewScreens.nextStarted(intro).getComponent().getClassName());
    }
}
