/*
 * Drives the my-page screen under four sessions: a seeded member with a wallet and rewards, a
 * fresh member linking Facebook, a guest, and a member holding 9 in cash. Each test sets its
 * session through ProfileTests before launching, because the screen reads the token when it
 * starts. Expected cash and reward counts are fetched from the server with the same token and
 * compared with the rendered text. Navigation is checked through the next started intent, one
 * button at a time. The Facebook test gets the registered login callback by reflection and feeds
 * it a built result.
 */
package com.solriren.b2b;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;
import com.solriren.nobug.constant.property.BaseIntentExtryProperty;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPageActivityTest {

    @Test
    public void memberSeesProfileAndWalletAndOpensTheRewardScreens() throws Exception {
        String token = ProfileTests.signIn("mira@example.com", "mira123");
        final MyPageActivity page = EntryTests.launch(MyPageActivity.class, new Intent().putExtra("profile", ""));
        final Button withdraw = (Button) page.findViewById(R.id.withdraw_btn);
        // The withdraw label gets its dollar sign only once the wallet reply is shown, so this
        // wait marks the wallet load as finished.
        EntryTests.waitFor(() -> withdraw.getText().toString().contains("$"));

        int cash = new JSONObject(ProfileTests.get("/user/wallet", token)).getInt("cash");
        int rewards = new JSONObject(ProfileTests.get("/user/rewards/count", token)).getInt("reward_count");
        // The expected label is the subtitle, a space, a dollar sign and the cash with grouping
        // separators in the default locale. For example, 1234 cash gives the subtitle followed by
        // " $1,234".
        assertEquals(page.getString(R.string.my_page_subtitle_2) + " $" + String.format("%,d", cash), withdraw.getText().toString());
        // The name and the reward count come from separate requests, so each one is awaited on its
        // own rather than assumed ready once the wallet is shown.
        EntryTests.waitFor(() -> "Mira".equals(((TextView) page.findViewById(R.id.username_text)).getText().toString()));
        assertEquals("420", ((TextView) page.findViewById(R.id.total_xp_text)).getText().toString());
        // The reward label is the bare count followed directly by the fourth subtitle, with no
        // space. For example, 3 rewards gives "3" plus that subtitle.
        EntryTests.waitFor(() -> (rewards + page.getString(R.string.my_page_subtitle_4))
                .equals(((TextView) page.findViewById(R.id.reward_count_text)).getText().toString()));

        EntryTests.click(page, R.id.history_btn_layout);
        // Each getNextStartedActivity call removes the intent it returns. Reading it right after
        // each click ties each intent to its own button.
        Intent history = shadowOf(page).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(page.getString(R.string.history_title_mine), history.getStringExtra(BaseIntentExtryProperty.TITLE));

        EntryTests.click(page, R.id.withdraw_btn);
        Intent withdrawal = shadowOf(page).getNextStartedActivity();
        assertEquals(WithdrawActivity.class.getName(), withdrawal.getComponent().getClassName());
        // The -1 default makes a missing extra fail the comparison instead of quietly matching a
        // wallet of some other value.
        assertEquals(cash, withdrawal.getIntExtra("myCash", -1));

        EntryTests.click(page, R.id.progress_btn);
        assertEquals(CashProgressActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        EntryTests.click(page, R.id.setting_btn);
        assertEquals(SettingActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberLinksFacebookFromTheLoginCallback() throws Exception {
        ProfileTests.newMember("linker@example.com", 0);
        final MyPageActivity page = EntryTests.launch(MyPageActivity.class, new Intent());
        // The Facebook row becomes visible once the unlinked member has loaded, so the later GONE
        // state can only come from the callback.
        EntryTests.waitFor(() -> page.findViewById(R.id.facebook_layout).getVisibility() == View.VISIBLE);

        // The current profile is set before the callback runs, with the same user id "fb-linker"
        // that the access token carries.
        Profile.setCurrentProfile(new Profile("fb-linker", "Lin", null, "Ker", "Lin Ker", null));
        AccessToken token = new AccessToken("fb-token-linker", FacebookSdk.getApplicationId(), "fb-linker", null, null, null, null, null);
        // The login result carries empty granted and declined permission sets around the token.
        facebookCallback(page).onSuccess(new LoginResult(token, Collections.<String>emptySet(), Collections.<String>emptySet()));
        // Both the hidden Facebook row and the success toast mark that the link step finished.
        EntryTests.waitFor(() -> page.findViewById(R.id.facebook_layout).getVisibility() == View.GONE);
        assertEquals(page.getString(R.string.facebook_connect_success), ShadowToast.getTextOfLatestToast());
    }

    /** The callback the screen registered with the Facebook LoginManager. */
    @SuppressWarnings("unchecked")
    private static FacebookCallback<LoginResult> facebookCallback(MyPageActivity page) throws Exception {
        // CallbackManagerImpl keeps its registrations in a private map field named "callbacks".
        // Reading it by reflection ties this helper to that field name in the Facebook library.
        Field callbacks = CallbackManagerImpl.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        // Only the first registered entry is taken, so the screen is expected to have registered a
        // single callback. An empty map makes next() throw instead of reaching the assertion
        // below.
        Object registered = ((Map<?, ?>) callbacks.get(page.callbackManager)).values().iterator().next();
        // The registered entry wraps the screen's callback in one of its fields. The first field
        // whose type is a FacebookCallback is returned.
        for (Field f : registered.getClass().getDeclaredFields()) {
            if (FacebookCallback.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                return (FacebookCallback<LoginResult>) f.get(registered);
            }
        }
        // This is reached only when no declared field of the entry has a FacebookCallback type.
        throw new AssertionError("no Facebook callback registered");
    }

    @Test
    public void guestGetsTheSignUpDialogInsteadOfHistory() throws Exception {
        // This guest session must make the history button open a dialog instead of a new screen.
        ProfileTests.guest();
        final MyPageActivity page = EntryTests.launch(MyPageActivity.class, new Intent());
        EntryTests.waitFor(() -> "Guest".equals(((TextView) page.findViewById(R.id.username_text)).getText().toString()));

        EntryTests.click(page, R.id.history_btn_layout);
        // A null next intent shows that the history screen was not started at all.
        assertNull(shadowOf(page).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The cancel button identifies the sign-up dialog as the latest one shown.
        assertNotNull(dialog.findViewById(R.id.cancel_btn));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void walletUnderTenDollarsCannotBeWithdrawn() throws Exception {
        // The wallet is set to 9, just under the ten-dollar floor in the test name, so a member
        // right at the edge must be refused.
        ProfileTests.newMember("lowcash@example.com", 9);
        final MyPageActivity page = EntryTests.launch(MyPageActivity.class, new Intent());
        final Button withdraw = (Button) page.findViewById(R.id.withdraw_btn);
        // The number 9 needs no grouping separator, so matching the "$9" suffix is enough to know
        // the wallet is shown.
        EntryTests.waitFor(() -> withdraw.getText().toString().endsWith("$9"));

        EntryTests.click(page, R.id.withdraw_btn);
        // The refusal starts no screen and shows the withdraw error toast instead.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(page.getString(R.string.withdraw_cash_err), ShadowToast.getTextOfLatestToast());
    }
}
