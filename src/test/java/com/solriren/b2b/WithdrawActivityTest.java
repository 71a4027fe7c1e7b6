/*
 * Exercises the withdrawal screen against the test server. The amount is set with plus and minus
 * in $10 steps, each payout type enforces its own minimum, and confirming asks for a comment
 * before posting the request. The server's wallet, withdrawal request and review list then show
 * the result. Events listens on the Otto bus for the completion notice, and the helpers open the
 * screen, tap list rows and read the shown amount.
 */
package com.solriren.b2b;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

    /**
     * Records each posted NotificationEvent type while registered. The test unregisters it in a
     * finally block, so later tests' events never reach a stale listener.
     */
    public static class Events {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void on(NotificationEvent event) {
            types.add(event.type);
        }
    }

    /**
     * The wallet amount is passed as the "myCash" extra. The payout list fills asynchronously, so
     * this returns only once it has rows.
     */
    private static WithdrawActivity open(int myCash) throws Exception {
        final WithdrawActivity withdraw = EntryTests.launch(WithdrawActivity.class, new Intent().putExtra("myCash", myCash));
        final ListView list = (ListView) withdraw.findViewById(R.id.cash_listview);
        EntryTests.waitFor(() -> list.getAdapter().getCount() > 0);
        return withdraw;
    }

    /** Taps the row at position (0 is the first heading). */
    private static void pick(WithdrawActivity withdraw, int position) {
        ListView list = (ListView) withdraw.findViewById(R.id.cash_listview);
        // The real row view is handed to the click, so the screen's listener gets a view from its
        // own adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String price(WithdrawActivity withdraw) {
        return ((TextView) withdraw.findViewById(R.id.price_text)).getText().toString();
    }

    @Test
    public void requestIsPostedAndTheWalletUpdated() throws Exception {
        // The member starts with 150, and the same amount is given to the screen. The token is
        // used afterwards to read the server's records.
        String token = ProfileTests.newMember("withdraw@example.com", 150);
        Events events = new Events();
        BusProvider.getInstance().register(events);
        try {
            WithdrawActivity withdraw = open(150);
            // The amount starts at the whole wallet, and one minus tap takes $10 off: 150 becomes
            // 140.
            assertEquals("$150", price(withdraw));
            EntryTests.click(withdraw, R.id.minus_img);
            assertEquals("$140", price(withdraw));

            // bank picked at $140, then lowered to $90: confirm refuses it instead of asking for a comment
            pick(withdraw, 1);
            // Keeps whichever dialog is latest before confirming, so the identity check below can
            // prove confirm opened no new dialog.
            Dialog none = ShadowDialog.getLatestDialog();
            // Five taps take 140 down to 90, under the bank payout's 100 minimum.
            for (int i = 0; i < 5; i++) {
                EntryTests.click(withdraw, R.id.minus_img);
            }
            EntryTests.click(withdraw, R.id.confirm_btn);
            assertEquals(withdraw.getString(R.string.withdraw_cash_err_100), ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog() == none);
            // Five taps bring the amount back to 140 for the real request.
            for (int i = 0; i < 5; i++) {
                EntryTests.click(withdraw, R.id.plus_img);
            }

            pick(withdraw, 2); // heading, bank, ewallet, ...
            // A payout the current amount allows reveals the confirm area.
            assertEquals(View.VISIBLE, withdraw.findViewById(R.id.confirm_layout).getVisibility());
            EntryTests.click(withdraw, R.id.confirm_btn);
            Dialog comment = ShadowDialog.getLatestDialog();
            ((EditText) comment.findViewById(R.id.comment_edit)).setText("Great app & thanks!");
            comment.findViewById(R.id.confirm_btn).performClick();
            // The comment dialog being replaced by a newer one marks the end of the request.
            EntryTests.waitFor(() -> ShadowDialog.getLatestDialog() != comment);

            assertTrue(events.types.contains(NotificationEvent.WITHDRAW_COMPLETE));
            // 150 in the wallet minus the 140 requested leaves 10.
            assertEquals(10, new JSONObject(ProfileTests.get("/user/wallet", token)).getInt("cash"));
            JSONObject request = new JSONArray(ProfileTests.get("/user/cash/withdrawal/current", token)).getJSONObject(0);
            assertEquals(140, request.getInt("request_withdraw_cash"));
            assertEquals("ewallet", request.getString("request_prize_type_code"));
            assertTrue(ProfileTests.get("/rewards/review?limit=100", token).contains("\"Great app & thanks!\""));

            // The dialog on top after the request closes the screen through its confirm button.
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
            assertTrue(withdraw.isFinishing());
        } finally {
            BusProvider.getInstance().unregister(events);
        }
    }

    @Test
    public void amountStepsWithinTheWalletAndEachPayoutHasItsMinimum() throws Exception {
        ProfileTests.newMember("withdraw.rules@example.com", 15);
        WithdrawActivity withdraw = open(15);
        ListView list = (ListView) withdraw.findViewById(R.id.cash_listview);
        // Row 0 is a heading and cannot be picked.
        assertFalse(list.getAdapter().isEnabled(0));

        pick(withdraw, 1); // bank needs $100
        assertEquals(withdraw.getString(R.string.withdraw_cash_err_100), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, withdraw.findViewById(R.id.confirm_layout).getVisibility());
        pick(withdraw, 2); // $15 is enough for the online wallet
        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.confirm_layout).getVisibility());

        EntryTests.click(withdraw, R.id.plus_img);
        // Plus cannot go past the wallet, so the amount stays at $15.
        assertEquals("$15", price(withdraw));
        EntryTests.click(withdraw, R.id.minus_img);
        EntryTests.click(withdraw, R.id.minus_img);
        // Two minus taps from $15 leave $5.
        assertEquals("$5", price(withdraw));
        pick(withdraw, 2);
        // $5 is under the online wallet's own minimum, so a general error toast is shown instead
        // of the bank's.
        assertEquals(withdraw.getString(R.string.withdraw_cash_err), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, withdraw.findViewById(R.id.confirm_layout).getVisibility());

        // holding plus repeats after a second; a cancelled touch stops the repeat
        View plus = withdraw.findViewById(R.id.plus_img);
        // One timestamp is reused for every synthetic touch event below.
        long t = SystemClock.uptimeMillis();
        plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Holding plus is detected only through repeated increases, so this polls until the amount
        // reaches $15.
        EntryTests.waitFor(() -> "$15".equals(price(withdraw)));
        plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        EntryTests.click(withdraw, R.id.minus_img);
        // The pause and idle give any leftover repeat a chance to run. $5 afterwards shows the
        // cancelled touch left none scheduled.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("$5", price(withdraw));

        // pressing minus while plus is held replaces plus's repeat, so releasing minus stops all
        View minus = withdraw.findViewById(R.id.minus_img);
        plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        minus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        minus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // 1300 ms is more than the one-second hold delay, so a plus repeat that survived would
        // have raised the amount.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("$5", price(withdraw));
    }
}
