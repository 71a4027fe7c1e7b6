/*
 * Robolectric tests of the reward-history screen. A fixture user signs in and the screen is
 * launched, and the test waits for the progress bar to go away. The list is then checked against
 * what the server's /user/rewards endpoint returns for the same token. A second test checks that a
 * member with no rewards sees the notice view.
 */
package com.solriren.b2b;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solriren.nobug.constant.property.BaseIntentExtryProperty;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Test
    public void listsTheRewardHistoryOfTheUser() throws Exception {
        String token = ProfileTests.signIn("mira@example.com", "mira123");
        final HistoryActivity history = EntryTests.launch(HistoryActivity.class,
                new Intent().putExtra(BaseIntentExtryProperty.TITLE, "Mira's rewards"));
        final ListView list = (ListView) history.findViewById(R.id.history_listview);
        // The progress bar leaving is the signal that loading has ended. Checking the adapter
        // before that could see an empty list.
        EntryTests.waitFor(() -> history.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);

        // The same token fetches the expected data straight from the server, so the screen is
        // compared with the server's own answer.
        JSONArray rewards = new JSONArray(ProfileTests.get("/user/rewards", token));
        // The row checks below read element 0, so the fixture must have at least one reward or
        // getJSONObject(0) would throw.
        assertTrue(rewards.length() > 0);
        assertEquals("Mira's rewards", ((TextView) history.findViewById(R.id.title_text)).getText().toString());
        assertEquals(rewards.length(), list.getAdapter().getCount());
        JSONObject first = rewards.getJSONObject(0);
        View row = list.getAdapter().getView(0, null, list);
        // Cash is shown as "$" followed by the integer user_reward_cash, so 25 becomes "$25".
        assertEquals("$" + first.getInt("user_reward_cash"), ((TextView) row.findViewById(R.id.cash_text)).getText().toString());
        // The date is shown as the first ten characters of the server's date with dashes turned
        // into dots, so "YYYY-MM-DD..." becomes "YYYY.MM.DD".
        assertEquals(first.getString("date").substring(0, 10).replace('-', '.'),
                ((TextView) row.findViewById(R.id.date_text)).getText().toString());
        // The comment Mira left when she withdrew her prize.
        assertEquals("Ten minutes a day really adds up.", ((TextView) row.findViewById(R.id.comment_text)).getText().toString());
    }

    @Test
    public void userWithoutRewardsSeesTheNotice() throws Exception {
        ProfileTests.newMember("norewards@example.com", 0);
        // No TITLE extra is passed here, since only the empty-list notice is under test.
        final HistoryActivity history = EntryTests.launch(HistoryActivity.class, new Intent());
        EntryTests.waitFor(() -> history.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        // Once loading ends with nothing to list, the notice view must be visible.
        assertEquals(View.VISIBLE, history.findViewById(R.id.notice_text).getVisibility());
    }
}
