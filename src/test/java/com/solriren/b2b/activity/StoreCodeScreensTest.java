/*
 * Exercises PromotionCodeActivity's two buttons against the test server: Apply checks a code, and
 * Submit redeems it. Each test signs in first and then uses the enter helper, which types a code
 * and presses one button. Empty and badly formed codes are rejected at once in errorField. Server
 * verdicts appear later, either in errorField or as a dialog, so the tests poll for them.
 */
package com.solriren.b2b.activity;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.solriren.b2b.IntroStartActivity;
import com.solriren.b2b.R;
import com.solriren.b2b.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** activity/PromotionCodeActivity. */
@RunWith(RobolectricTestRunner.class)
public class StoreCodeScreensTest {

    /**
     * Returns errorField's text straight after the click, so the result is only final for checks
     * the screen makes without the server. Callers wait on errorField themselves for server
     * answers.
     */
    private static String enter(PromotionCodeActivity screen, String code, int button) {
        ((EditText) screen.findViewById(R.id.promotionEditField)).setText(code);
        NewScreens.click(screen, button);
        return ((TextView) screen.findViewById(R.id.errorField)).getText().toString();
    }

    @Test
    public void codeCheckedThenRedeemed() throws Exception {
        String token = NewScreens.signIn();
        final PromotionCodeActivity screen = Robolectric.buildActivity(PromotionCodeActivity.class).setup().get();
        final TextView result = (TextView) screen.findViewById(R.id.errorField);

        // The lowercase "welcome7" is accepted by the check, which fills errorField with the pass
        // description rather than an error.
        enter(screen, "welcome7", R.id.applyButton);
        NewScreens.waitFor(() -> result.getText().length() > 0);
        assertEquals("7 days - Welcome Pass", result.getText().toString());

        // The success dialog shows the redeemed code's pass; OK restarts the app.
        enter(screen, "WELCOME7", R.id.submitButton);
        // The dialog counts as ready only once it is showing and has its title view, because
        // getLatestDialog may still be empty or unfilled while the request runs.
        NewScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.core_alert_title) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog title joins the pass fields differently from the check text: "7daysWelcome
        // Pass" against "7 days - Welcome Pass".
        assertEquals("7daysWelcome Pass", ((TextView) dialog.findViewById(R.id.core_alert_title)).getText().toString());
        NewScreens.click(dialog.findViewById(R.id.core_alert_ok));
        assertEquals(IntroStartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The second element of request's result is the profile body, and the redeemed pass must
        // now appear in it.
        assertTrue(TestServer.server().request("GET", "user/profile", token, null)[1].contains("Welcome Pass"));
    }

    @Test
    public void codeRedeemedWithoutCheckingFirstShowsItsPass() throws Exception {
        NewScreens.signIn();
        PromotionCodeActivity screen = Robolectric.buildActivity(PromotionCodeActivity.class).setup().get();
        enter(screen, "WELCOME7", R.id.submitButton);
        NewScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.core_alert_title) != null);
        assertEquals("7daysWelcome Pass", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.core_alert_title)).getText().toString());
    }

    @Test
    public void badCodesTellWhy() throws Exception {
        NewScreens.signIn();
        final PromotionCodeActivity screen = Robolectric.buildActivity(PromotionCodeActivity.class).setup().get();
        // Both verdicts come back from enter directly, with no wait, because an empty field and
        // the three-character "ABC" are refused before any request.
        assertEquals(screen.getString(R.string.input_text_message), enter(screen, "", R.id.applyButton));
        assertEquals(screen.getString(R.string.invalid_promotion_code), enter(screen, "ABC", R.id.applyButton));

        final TextView result = (TextView) screen.findViewById(R.id.errorField);
        enter(screen, "OLDSPRNG", R.id.applyButton);
        // "OLDSPRNG" has a valid form, so its expiry is reported only after the server answers.
        NewScreens.waitFor(() -> screen.getString(R.string.invalid_promotion_code_end_time).equals(result.getText().toString()));
        // Submit reports a code the server does not know with the same message as a badly formed
        // code.
        enter(screen, "NOSUCHCD", R.id.submitButton);
        NewScreens.waitFor(() -> screen.getString(R.string.invalid_promotion_code).equals(result.getText().toString()));
    }
}
