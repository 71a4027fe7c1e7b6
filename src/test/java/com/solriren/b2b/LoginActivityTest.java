/*
 * Robolectric tests of e-mail sign-in. The helper fills the e-mail and password fields; each test
 * then taps the login button and checks what follows. A valid sign-in stores the user token,
 * clears the guest token and opens the main screen. Server rejections show a toast for each case.
 * Input that fails the local checks either does nothing or shows a format message.
 */
package com.solriren.b2b;

import android.content.Context;
import android.widget.EditText;

import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Context ctx;

    @Before
    public void setUp() {
        TestServer.start();
        EntryTests.resetSession();
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Only fills the two fields. Tapping is left to each test so it can change the input between
     * taps.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity login = EntryTests.launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.email_text)).setText(email);
        ((EditText) login.findViewById(R.id.pwd_text)).setText(password);
        return login;
    }

    @Test
    public void emailSignInStoresTheTokenAndOpensMain() throws Exception {
        TestServer.server().signUp("login@example.com", "secret1", "Lo");
        // A guest token is planted so the test can show a real sign-in clears it.
        PreferenceUtil.put(ctx, PreferenceProperty.USER_GUEST_TOKEN, "guest-token");
        LoginActivity login = login("login@example.com", "secret1");
        EntryTests.click(login, R.id.login_button);
        assertEquals(MainActivity.class.getName(), EntryTests.nextStarted(login).getComponent().getClassName());
        assertFalse(PreferenceItemFactory.getUserToken(ctx).isEmpty());
        assertEquals("", PreferenceItemFactory.getGuestUserToken(ctx));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordAndUnknownEmailAreAnsweredWithTheirMessages() throws Exception {
        TestServer.server().signUp("wrong@example.com", "secret1", "Wr");
        LoginActivity login = login("wrong@example.com", "secret2");
        EntryTests.click(login, R.id.login_button);
        // A known e-mail with the wrong password yields the splash_text_3 toast.
        EntryTests.waitForToast(login, R.string.splash_text_3);

        ((EditText) login.findViewById(R.id.email_text)).setText("nobody@example.com");
        EntryTests.click(login, R.id.login_button);
        // Changing only the e-mail to one the server does not know yields a different toast,
        // splash_text_0.
        EntryTests.waitForToast(login, R.string.splash_text_0);
        assertNull(shadowOf(login).getNextStartedActivity());
        // Neither failure started a screen or stored a token.
        assertEquals("", PreferenceItemFactory.getUserToken(ctx));
    }

    @Test
    public void buttonNeedsSixCharactersAndAValidEmail() {
        LoginActivity login = login("not-an-email", "12345");
        EntryTests.click(login, R.id.login_button);
        // With a five-character password the tap does nothing at all, not even a toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.pwd_text)).setText("123456");
        EntryTests.click(login, R.id.login_button);
        // Once the password reaches six characters, the malformed e-mail is reported with
        // splash_text_1, so the length check comes before the e-mail check.
        assertEquals(login.getString(R.string.splash_text_1), ShadowToast.getTextOfLatestToast());

        EntryTests.click(login, R.id.find_pw_btn);
        assertEquals(FindPWActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
