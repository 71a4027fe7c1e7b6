/*
 * Tests the forgot-password screen: find enters an address and taps the button, and each case
 * waits for the toast that the server's reply leads to. A known address gets a temporary password
 * and the screen closes. Asking again for the same address, an unknown address and a malformed one
 * each get their own message.
 */
package com.solriren.b2b;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FindPWActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        EntryTests.resetSession();
    }

    private FindPWActivity find(String email) {
        FindPWActivity find = EntryTests.launch(FindPWActivity.class, null);
        ((EditText) find.findViewById(R.id.email_text)).setText(email);
        EntryTests.click(find, R.id.find_pw_btn);
        return find;
    }

    @Test
    public void forgotPasswordSendsATemporaryPasswordAndCloses() throws Exception {
        TestServer.server().signUp("find@example.com", "secret1", "Fi");
        FindPWActivity find = find("find@example.com");
        EntryTests.waitForToast(find, R.string.find_pwd_success);
        assertTrue(find.isFinishing());
        // TestServer keeps the temporary password it issued, which shows the request reached it.
        assertNotNull(TestServer.server().tempPassword("find@example.com"));
    }

    @Test
    public void repeatedUnknownAndInvalidAddressesGetTheirMessages() throws Exception {
        TestServer.server().signUp("again@example.com", "secret1", "Ag");
        EntryTests.waitForToast(find("again@example.com"), R.string.find_pwd_success);

        FindPWActivity again = find("again@example.com");
        // A second request for the same address is answered with sent_temp_password and leaves the
        // screen open.
        EntryTests.waitForToast(again, R.string.sent_temp_password);
        assertFalse(again.isFinishing());

        EntryTests.waitForToast(find("nobody@example.com"), R.string.splash_text_0);
        EntryTests.waitForToast(find("nobody"), R.string.splash_text_1);
    }
}
