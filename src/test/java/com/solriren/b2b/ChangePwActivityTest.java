/*
 * Tests the change-password screen against TestServer. Each test signs up a member, stores its
 * token in preferences and opens the screen. The first test checks that a valid change reaches the
 * server by signing in with the new password. The second walks the input rules in order, checks
 * the save button's colour and has a wrong current password refused.
 */
package com.solriren.b2b;

import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.EditText;

import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChangePwActivityTest {

    @Before
    public void setUp() {
        // Clearing the session first stops a token left by an earlier test from being used.
        TestServer.start();
        EntryTests.resetSession();
    }

    private ChangePwActivity open(String email) {
        String token = TestServer.server().signUp(email, "secret1", "Ch");
        // Stored under USER_TOKEN so the screen acts for the new member.
        PreferenceUtil.put(RuntimeEnvironment.getApplication(), PreferenceProperty.USER_TOKEN, token);
        return EntryTests.launch(ChangePwActivity.class, null);
    }

    private static void fill(ChangePwActivity change, String current, String pwd, String re) {
        ((EditText) change.findViewById(R.id.cur_pwd)).setText(current);
        ((EditText) change.findViewById(R.id.new_pwd)).setText(pwd);
        ((EditText) change.findViewById(R.id.re_pwd)).setText(re);
    }

    @Test
    public void changePasswordPostsTheNewPasswordAndCloses() throws Exception {
        ChangePwActivity change = open("change@example.com");
        fill(change, "secret1", "secret22", "secret22");
        EntryTests.click(change, R.id.login_button);
        // Closing is the sign that the save succeeded; the request runs off the main thread, so
        // the test polls.
        EntryTests.waitFor(change::isFinishing);

        Map<String, String> form = new HashMap<>();
        form.put("email", "change@example.com");
        form.put("password", "secret22");
        form.put("device_id", "d");
        // A sign-in with the new password that returns an access token proves the server stored
        // it.
        assertTrue(TestServer.server().request("POST", "user/auth/email/sign-in", null, form)[1].contains("access-token"));
    }

    @Test
    public void rulesAreCheckedInOrderAndAWrongCurrentPasswordIsRefused() throws Exception {
        ChangePwActivity change = open("rules@example.com");
        Button save = (Button) change.findViewById(R.id.login_button);
        int[] messages = {R.string.change_pwd_text0, R.string.change_pwd_text1, R.string.change_pwd_text2, R.string.change_pwd_text3};
        // Each row fills one more field than the last: all empty, then only the current password,
        // then a three-letter new password, then two that differ, so each click reports the next
        // rule's message.
        String[][] inputs = {{"", "", ""}, {"secret1", "", ""}, {"secret1", "abc", "abc"}, {"secret1", "abcd", "abce"}};
        for (int i = 0; i < messages.length; i++) {
            fill(change, inputs[i][0], inputs[i][1], inputs[i][2]);
            EntryTests.click(change, R.id.login_button);
            assertEquals(change.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // After the mismatching pair the save button still shows the disabled colour; a matching
        // pair turns it to the enabled colour.
        assertEquals(ContextCompat.getColor(change, R.color.gray_disable), save.getCurrentTextColor());

        fill(change, "wrong1", "secret22", "secret22");
        assertEquals(ContextCompat.getColor(change, R.color.gray_enable), save.getCurrentTextColor());
        EntryTests.click(change, R.id.login_button);
        // The server refuses a wrong current password with splash_text_3, and the screen stays
        // open.
        EntryTests.waitForToast(change, R.string.splash_text_3);
        assertFalse(change.isFinishing());

        // Back with no focused view closes the screen.
        change.getWindow().getDecorView().clearFocus();
        change.onBackPressed();
        assertTrue(change.isFinishing());
    }
}
