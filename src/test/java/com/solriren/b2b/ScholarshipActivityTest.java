/*
 * Follows a round's prize results from the scholarship pager to the DdayActivity confirmation
 * screen. The first test sums the seeded member's round 1 cash from the popup endpoint and checks
 * the pager, the round passed along and the total. It then confirms and expects a cash-update
 * event carrying that sum, and the server must mark the prize confirmed. The other tests cover a
 * round with no winners, which shows the notice instead of the pager, and DdayActivity given its
 * prizes directly as JSON, including an empty array that shows the fail layout.
 */
package com.solriren.b2b;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScholarshipActivityTest {

    /**
     * Collects the data of each CASH_UPDATE event posted on the Otto bus and ignores every other
     * notification type. The first collected value is the one the test checks.
     */
    public static class CashEvents {
        final List<Object> totals = new ArrayList<>();

        @Subscribe
        public void on(NotificationEvent event) {
            if (event.type == NotificationEvent.CASH_UPDATE) {
                totals.add(event.data);
            }
        }
    }

    @Test
    public void roundResultsLeadToTheRewardConfirmation() throws Exception {
        String token = ProfileTests.signIn("mira@example.com", "mira123");
        JSONArray popup = new JSONArray(ProfileTests.get("/user/rewards/rounds/1/popup", token));
        // Element 0 of the popup reply feeds the pager's pages, and element 1 holds this member's
        // own prizes, whose cash is summed.
        JSONArray mine = popup.getJSONArray(1);
        int total = 0;
        for (int i = 0; i < mine.length(); i++) {
            total += mine.getJSONObject(i).getInt("user_reward_cash");
        }

        ScholarshipActivity scholarship = EntryTests.launch(ScholarshipActivity.class, new Intent().putExtra("rewardRound", 1));
        final ViewPager pager = (ViewPager) scholarship.findViewById(R.id.view_pager);
        // The pager must end up with one page per entry of element 0.
        EntryTests.waitFor(() -> pager.getAdapter().getCount() == popup.getJSONArray(0).length());
        EntryTests.click(scholarship, R.id.check_btn);
        Intent next = shadowOf(scholarship).getNextStartedActivity();
        assertEquals(DdayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("rewardRound", 0));
        // Confirming hands over to DdayActivity with the same round and finishes the scholarship
        // screen.
        assertTrue(scholarship.isFinishing());

        CashEvents events = new CashEvents();
        // The listener is registered before DdayActivity launches, so the event posted on confirm
        // is caught. It is unregistered in finally so it cannot collect events in other tests.
        BusProvider.getInstance().register(events);
        try {
            final DdayActivity dday = EntryTests.launch(DdayActivity.class, next);
            // The total has no grouping separator; a sum of 70 reads "$70".
            assertEquals("$" + total, ((TextView) dday.findViewById(R.id.total_prize_text)).getText().toString());
            assertEquals(mine.length(), ((ListView) dday.findViewById(R.id.pop_listview)).getAdapter().getCount());
            EntryTests.click(dday, R.id.confirm_btn);
            // The screen finishes after confirming, so waiting for that lets the event and the
            // server state be checked afterwards.
            EntryTests.waitFor(dday::isFinishing);
            // The event data must be the summed cash as an Integer, so a string of the same digits
            // would not match.
            assertEquals(Integer.valueOf(total), events.totals.get(0));
        } finally {
            BusProvider.getInstance().unregister(events);
        }
        JSONArray after = new JSONArray(ProfileTests.get("/user/rewards/rounds/1/popup", token)).getJSONArray(1);
        assertEquals("Y", after.getJSONObject(0).getString("user_confirm_yn"));
        // The key is spelled "user_conirm_date" as the server names it. After confirming, its
        // value must no longer be null.
        assertFalse(after.getJSONObject(0).isNull("user_conirm_date"));
    }

    @Test
    public void roundWithoutWinnersShowsTheNotice() throws Exception {
        ProfileTests.newMember("no-winners@example.com", 0);
        // This new member has no winners in round 99, so the notice must replace the pager.
        final ScholarshipActivity scholarship = EntryTests.launch(ScholarshipActivity.class, new Intent().putExtra("rewardRound", 99));
        EntryTests.waitFor(() -> scholarship.findViewById(R.id.string_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, scholarship.findViewById(R.id.pager_layout).getVisibility());
    }

    @Test
    public void eachPrizeKeepsItsOwnConfirmDateAndNoPrizeShowsTheFailLayout() throws Exception {
        ProfileTests.newMember("dday@example.com", 0);
        // Two prizes of 50 and 20, both marked confirmed, and only the first one has a confirm
        // date.
        String prizes = "[{\"winner_type\":\"weekly_en\",\"reward_round\":1,\"learning_service_code\":\"en\",\"user_no\":\"9\","
                + "\"ranking_number\":1,\"user_reward_cash\":50,\"user_confirm_yn\":\"Y\",\"user_conirm_date\":\"2026-01-01 10:00:00\"},"
                + "{\"winner_type\":\"weekly_ch\",\"reward_round\":1,\"learning_service_code\":\"ch\",\"user_no\":\"9\","
                + "\"ranking_number\":2,\"user_reward_cash\":20,\"user_confirm_yn\":\"Y\",\"user_conirm_date\":null}]";
        DdayActivity dday = EntryTests.launch(DdayActivity.class, new Intent().putExtra("prizeString", prizes).putExtra("rewardRound", 1));
        ListView list = (ListView) dday.findViewById(R.id.pop_listview);
        TextView second = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.confirm_text);
        // The second prize has a null date, so its row shows the confirmed text with an empty date
        // filled in.
        assertEquals(dday.getString(R.string.dday_confirmed, ""), second.getText().toString());
        // The total adds every prize whatever its confirm state: 50 + 20 = 70.
        assertEquals("$70", ((TextView) dday.findViewById(R.id.total_prize_text)).getText().toString());

        // An empty array with no rewardRound extra must show the fail layout and hide the success
        // layout.
        DdayActivity none = EntryTests.launch(DdayActivity.class, new Intent().putExtra("prizeString", "[]"));
        assertEquals(View.VISIBLE, none.findViewById(R.id.fail_layout).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.success_layout).getVisibility());
    }
}
