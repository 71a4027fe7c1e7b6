/*
 * Checks that the more-ranking screen, started for weekly English round 1, lists exactly the
 * winners the server reports for that round, shows the first ranking subtitle as its title, and
 * opens the first winner's page with that winner's user number. The expected winners are fetched
 * first with the same session token the screen uses, so counts and names are compared against what
 * the server returns.
 */
package com.solriren.b2b;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreRankActivityTest {

    @Test
    public void listsAllWinnersOfTheRoundAndOpensTheirPages() throws Exception {
        String token = ProfileTests.newMember("morerank@example.com", 0);
        JSONArray winners = new JSONArray(ProfileTests.get("/rewards/weekly/rounds/1?service_code=en", token));

        MoreRankActivity more = EntryTests.launch(MoreRankActivity.class, new Intent()
                .putExtra("rankType", MoreRankActivity.WEEKLY_EN).putExtra("date", "2026.01.01 ~ 2026.01.08").putExtra("round", "1"));
        final ListView list = (ListView) more.findViewById(R.id.rank_listview);
        // The list fills in after an asynchronous request. Waiting until the adapter count equals
        // the length of the server's array means the index-0 reads below never see an empty or
        // partly filled adapter.
        EntryTests.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == winners.length());

        assertEquals(more.getString(R.string.ranking_subtitle_1), ((TextView) more.findViewById(R.id.title_text)).getText().toString());
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.username_text);
        assertEquals(winners.getJSONObject(0).getString("user_name"), name.getText().toString());

        // The click passes a null view with position 0, so the item listener must pick the winner
        // by position alone.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(more).getNextStartedActivity();
        assertEquals(YourPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(winners.getJSONObject(0).getString("user_no"), next.getStringExtra("userNo"));
    }
}
