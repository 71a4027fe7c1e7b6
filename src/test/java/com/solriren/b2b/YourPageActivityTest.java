/*
 * Opens another member's page by user number and waits until the name, rank and reward count
 * arrive from the server. The shown figures are then compared with the server's own ranking and
 * reward-count answers, and the history button is checked to pass the user number and a title on.
 */
package com.solriren.b2b;

import android.content.Intent;
import android.widget.TextView;

import com.solriren.nobug.constant.property.BaseIntentExtryProperty;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YourPageActivityTest {

    @Test
    public void showsTheUsersPageByUserNoAndOpensTheirHistory() throws Exception {
        // A signed-in member is needed to view the page, and the token reads the same figures from
        // the server.
        String token = ProfileTests.newMember("visitor@example.com", 0);
        // user 2 is the seeded member Juno
        final YourPageActivity page = EntryTests.launch(YourPageActivity.class, new Intent().putExtra("userNo", "2"));
        final TextView rewards = (TextView) page.findViewById(R.id.reward_count_text);
        // All three fields are filled before any assertion, so the checks do not race the
        // asynchronous loading.
        EntryTests.waitFor(() -> "Juno".equals(((TextView) page.findViewById(R.id.username_text)).getText().toString())
                && rewards.getText().length() > 0
                && ((TextView) page.findViewById(R.id.total_rank_text)).getText().length() > 0);

        JSONObject ranking = new JSONObject(ProfileTests.get("/user/ranking/2", token));
        assertEquals("260", ((TextView) page.findViewById(R.id.total_xp_text)).getText().toString());
        // The rank text is the server's top_ranking value followed by the history_text_1 string.
        assertEquals(ranking.getInt("top_ranking") + page.getString(R.string.history_text_1),
                ((TextView) page.findViewById(R.id.total_rank_text)).getText().toString());
        // The reward text is the server's reward_count followed by the my_page_subtitle_4 string.
        assertEquals(new JSONObject(ProfileTests.get("/user/rewards/count/2", token)).getInt("reward_count")
                + page.getString(R.string.my_page_subtitle_4), rewards.getText().toString());

        EntryTests.click(page, R.id.history_btn_layout);
        Intent history = shadowOf(page).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        // The user number is passed on as the string "2" under USER_NO.
        assertEquals("2", history.getStringExtra(BaseIntentExtryProperty.USER_NO));
        assertEquals(page.getString(R.string.history_title), history.getStringExtra(BaseIntentExtryProperty.TITLE));
    }
}
