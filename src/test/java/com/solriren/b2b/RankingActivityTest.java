/*
 * Checks the two-page ranking screen: page 0 holds the weekly English ranking of the current
 * round, and page 1 holds the accumulated top-ranker list. The expected arrays are fetched first
 * with the same token. The round number is read from the current-round endpoint, so the weekly URL
 * matches the one the screen requests. Page 1 is awaited after its tab is clicked, and an item
 * click there must open the ranked user's page with that user's number.
 */
package com.solriren.b2b;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {

    /**
     * Builds a fresh row for the given position and reads its user name, so it works whether or
     * not that row is on screen.
     */
    private static String nameAt(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.username_text)).getText().toString();
    }

    @Test
    public void weeklyAndAccumulatedRankingsOpenTheUsersPage() throws Exception {
        String token = ProfileTests.newMember("ranker@example.com", 0);
        int round = new JSONArray(ProfileTests.get("/rewards/rounds/current", token)).getJSONObject(0).getInt("reward_round");
        JSONArray weekly = new JSONArray(ProfileTests.get("/ranking/weekly/rounds/" + round + "?service_code=en", token));
        JSONArray total = new JSONArray(ProfileTests.get("/ranking/topranker/rounds", token));

        RankingActivity ranking = EntryTests.launch(RankingActivity.class, new Intent());
        ViewPager pager = (ViewPager) ranking.findViewById(R.id.ranking_pager);
        final RankingActivity.ListPagerAdapter pages = (RankingActivity.ListPagerAdapter) pager.getAdapter();
        // The pager adapter can return null from getListView until the page is built. Checking for
        // null first keeps the wait from throwing, and the count check ensures every weekly row is
        // in.
        EntryTests.waitFor(() -> pages.getListView(0) != null && pages.getListView(0).getAdapter().getCount() == weekly.length());
        ListView weeklyList = pages.getListView(0);
        assertEquals(weekly.getJSONObject(0).getString("user_name"), nameAt(weeklyList, 0));

        EntryTests.click(ranking, R.id.accumulated_ranking);
        // Besides the row count, the progress bar must also be hidden, so the accumulated request
        // is fully handled before its rows are read.
        EntryTests.waitFor(() -> pages.getListView(1) != null && pages.getListView(1).getAdapter().getCount() == total.length()
                && ranking.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        ListView totalList = pages.getListView(1);
        JSONObject top = total.getJSONObject(0);
        assertEquals(top.getString("user_name"), nameAt(totalList, 0));

        // Position 0 is the top accumulated ranker, whose user number must be passed to the next
        // screen.
        totalList.performItemClick(null, 0, 0);
        Intent next = shadowOf(ranking).getNextStartedActivity();
        assertEquals(YourPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(top.getString("user_no"), next.getStringExtra("userNo"));
    }
}
