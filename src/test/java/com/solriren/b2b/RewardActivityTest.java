/*
 * Checks the first page of the reward screen: a list whose header is a review carousel and whose
 * rows are finished rounds, newest first. The current round is read from the server, and the
 * winners of the round before it are fetched. Row 1, the first row after the header, must
 * therefore show that round number and its first English winner. The carousel is driven by
 * advancing the main looper in two-second steps, and its button must open the review screen.
 */
package com.solriren.b2b;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardActivityTest {

    @Test
    public void showsLastRoundsWinnersUnderTheReviewCarousel() throws Exception {
        String token = ProfileTests.newMember("reward@example.com", 0);
        int round = new JSONArray(ProfileTests.get("/rewards/rounds/current", token)).getJSONObject(0).getInt("reward_round");
        JSONArray winners = new JSONArray(ProfileTests.get("/rewards/winner/rounds/" + (round - 1), token));
        JSONArray reviews = new JSONArray(ProfileTests.get("/rewards/review", token));

        RewardActivity reward = EntryTests.launch(RewardActivity.class, new Intent());
        final RewardActivity.ListPagerAdapter pages =
                (RewardActivity.ListPagerAdapter) ((ViewPager) reward.findViewById(R.id.ranking_pager)).getAdapter();
        // A header count of 1 and more than one item mean the carousel header and at least one
        // round row are in place, since the adapter count includes the header.
        EntryTests.waitFor(() -> pages.getListView(0) != null && pages.getListView(0).getHeaderViewsCount() == 1
                && pages.getListView(0).getAdapter().getCount() > 1);
        ListView list = pages.getListView(0);

        // the newest finished round comes first; its English winners fill the week grid
        View row = list.getAdapter().getView(1, null, list);
        // Only the leading characters are compared, because the round text continues after the
        // number. For example, current round 5 expects the text to begin with "4".
        assertEquals(String.valueOf(round - 1), ((TextView) row.findViewById(R.id.round_text)).getText().toString().substring(0,
                String.valueOf(round - 1).length()));
        GridView week = (GridView) row.findViewById(R.id.week_grid_view);
        // Element 1 of the winners reply holds the English winners. The first entry of its data
        // array is expected in the first cell of the week grid.
        String firstEnglish = winners.getJSONObject(1).getJSONArray("data").getJSONObject(0).getString("user_name");
        assertEquals(firstEnglish, ((TextView) week.getAdapter().getView(0, null, week).findViewById(R.id.username_text)).getText().toString());

        // the carousel holds the reviews and moves on every two seconds
        ViewPager carousel = (ViewPager) list.findViewById(R.id.header_pager);
        // The carousel holds every review, up to at most 100.
        assertEquals(Math.min(reviews.length(), 100), carousel.getAdapter().getCount());
        // Idling two seconds before reading the current item, then two more, makes the check
        // independent of the item the carousel started on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int before = carousel.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The carousel wraps to 0 after the last review; for example, with 3 reviews, item 2 moves
        // to item 0. The modulus uses the full review count, which equals the carousel size only
        // while there are 100 reviews or fewer.
        assertEquals((before + 1) % reviews.length(), carousel.getCurrentItem());

        list.findViewById(R.id.btn).performClick();
        assertEquals(ReviewActivity.class.getName(), shadowOf(reward).getNextStartedActivity().getComponent().getClassName());
    }
}
