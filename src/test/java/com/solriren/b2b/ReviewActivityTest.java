/*
 * Checks that the review screen lists as many reviews as the server returns for limit=100, and
 * shows the first review's comment in row 0. Clicking that row must open the writer's page with
 * the writer's user number. The expected list is fetched with a new member's token before launch.
 */
package com.solriren.b2b;

import android.content.Intent;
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
public class ReviewActivityTest {

    @Test
    public void listsWinnersReviewsAndOpensTheWritersPage() throws Exception {
        String token = ProfileTests.newMember("reviewer@example.com", 0);
        JSONArray reviews = new JSONArray(ProfileTests.get("/rewards/review?limit=100", token));

        ReviewActivity review = EntryTests.launch(ReviewActivity.class, new Intent());
        final ListView list = (ListView) review.findViewById(R.id.review_listview);
        // There is no null check, so the adapter must already be set when the screen is launched;
        // only its count fills in later.
        EntryTests.waitFor(() -> list.getAdapter().getCount() == reviews.length());

        JSONObject first = reviews.getJSONObject(0);
        TextView comment = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.comment_text);
        assertEquals(first.getString("user_comment"), comment.getText().toString());

        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(review).getNextStartedActivity();
        assertEquals(YourPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first.getString("user_no"), next.getStringExtra("userNo"));
    }
}
