/*
 * Drives three settings screens in Robolectric and checks what each one stores, shows or starts.
 * The language test has no server, while the password test starts the test server and creates its
 * own account first. The challenge test signs in through NewScreens before opening the popup.
 * Server answers arrive asynchronously, so each result is polled with NewScreens.waitFor before it
 * is asserted.
 */
package com.solriren.b2b.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solriren.b2b.IntroStartActivity;
import com.solriren.b2b.R;
import com.solriren.b2b.TestServer;
import com.solriren.b2b.WebViewActivity;
import com.solriren.b2b.popup.ChallengePopupActivity;
import com.solriren.b2b.util.LanguageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** activity/ChangeLanguageActivity, FindPasswordActivity and popup/ChallengePopupActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void pickedLanguageIsStoredAndTheAppRestarts() {
        ChangeLanguageActivity screen = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lang_listview);
        String current = LanguageUtil.getLanguageCode(screen);
        // Index 1 stores "ch" and index 0 stores "en", so the test always picks the language that
        // is not current. For example, current "ch" gives other = 0 and the expected code "en";
        // current "en" gives other = 1 and the expected code "ch".
        int other = "ch".equals(current) ? 0 : 1;

        // Cancel keeps the language; OK stores it and restarts.
        list.performItemClick(null, other, 0);
        // The first confirmation dialog is closed with Cancel, so the stored code must still equal
        // the one read before the click.
        NewScreens.click(ShadowDialog.getLatestDialog().findViewById(R.id.core_alert_cancel));
        assertEquals(current, LanguageUtil.getLanguageCode(screen));
        list.performItemClick(null, other, 0);
        NewScreens.click(ShadowDialog.getLatestDialog().findViewById(R.id.core_alert_ok));
        assertEquals(other == 1 ? "ch" : "en", LanguageUtil.getLanguageCode(screen));
        // Storing the new code restarts the app by starting IntroStartActivity instead of only
        // refreshing this screen.
        assertEquals(IntroStartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordResetForAKnownAddressOnly() throws Exception {
        TestServer.start();
        // The nanoTime suffix gives each run a new address, so signUp never meets an account left
        // by an earlier run.
        String email = "kim" + System.nanoTime() + "@mail.test";
        TestServer.server().signUp(email, "secret1", "Kim");
        final FindPasswordActivity screen = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        EditText field = (EditText) screen.findViewById(R.id.email_text);

        field.setText("nobody@mail.test");
        NewScreens.click(screen, R.id.find_pw_btn);
        // The lookup answers off the main thread, so the error toast is polled for rather than
        // read right after the click.
        NewScreens.waitFor(() -> screen.getString(R.string.incorrect_email_password_address).equals(ShadowToast.getTextOfLatestToast()));
        // An unknown address leaves the screen open so the user can type again.
        assertFalse(screen.isFinishing());

        field.setText(email);
        NewScreens.click(screen, R.id.find_pw_btn);
        NewScreens.waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.find_pwd_success), ShadowToast.getTextOfLatestToast());
        // Success is checked on both sides: the screen closes with a toast, and the server holds a
        // temporary password for the account.
        assertTrue(TestServer.server().tempPassword(email) != null);
    }

    @Test
    public void challengePrizesAndTheCompensationPage() throws Exception {
        NewScreens.signIn();
        final ChallengePopupActivity popup = Robolectric.buildActivity(ChallengePopupActivity.class).setup().get();
        final TextView price = (TextView) popup.findViewById(R.id.textPrice1);
        // A price starting with "$" means the prize list has arrived from the server and has been
        // bound to the rows.
        NewScreens.waitFor(() -> price.getText().toString().startsWith("$"));
        assertTrue(((TextView) popup.findViewById(R.id.textCount1)).getText().toString().endsWith(popup.getString(R.string.challenge_count)));

        NewScreens.click(popup, R.id.moreButton);
        Intent web = shadowOf(popup).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The compensation page opens in WebViewActivity, with the page address in the "url" extra
        // and the language code as its query.
        assertTrue(web.getStringExtra("url").contains("web/compensation?language_code="));
        NewScreens.click(popup, R.id.cancel_btn);
        assertTrue(popup.isFinishing());
    }
}
