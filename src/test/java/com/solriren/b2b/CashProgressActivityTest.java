/*
 * Checks the cash-progress screen against TestServer. A member with a posted withdrawal sees one
 * row for it, and a member with none sees the notice instead of the list.
 */
package com.solriren.b2b;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CashProgressActivityTest {

    @Test
    public void showsTheCurrentRequestAndItsStep() throws Exception {
        String token = ProfileTests.newMember("progress@example.com", 40);
        Map<String, String> form = new HashMap<>();
        form.put("request_withdraw_cash", "30");
        form.put("request_prize_type_code", "ewallet");
        form.put("user_comment", "thanks");
        // The request is posted straight to the server before launching, so the screen finds it on
        // its first load.
        TestServer.server().request("POST", "/user/cash/withdrawal", token, form);

        final CashProgressActivity progress = EntryTests.launch(CashProgressActivity.class, new Intent());
        final ListView list = (ListView) progress.findViewById(R.id.progress_listview);
        // The adapter fills after a network reply from another thread, so the test polls until one
        // row exists.
        EntryTests.waitFor(() -> list.getAdapter().getCount() == 1);

        // Builds row 0 directly from the adapter to read its fields.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("$30", ((TextView) row.findViewById(R.id.price_text)).getText().toString());
        // The row shows the first step as active with its matching text, and the notice stays
        // hidden while a request exists.
        assertEquals(View.VISIBLE, row.findViewById(R.id.circle_active1).getVisibility());
        assertEquals(progress.getString(R.string.cash_progress_1_1), ((TextView) row.findViewById(R.id.explain_text)).getText().toString());
        assertEquals(View.INVISIBLE, progress.findViewById(R.id.notice_text).getVisibility());
    }

    @Test
    public void withoutRequestsShowsTheNotice() throws Exception {
        ProfileTests.newMember("noprogress@example.com", 40);
        final CashProgressActivity progress = EntryTests.launch(CashProgressActivity.class, new Intent());
        EntryTests.waitFor(() -> progress.findViewById(R.id.notice_text).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, progress.findViewById(R.id.progress_listview).getVisibility());
    }
}
