/*
 * Covers the member's own page and another user's page reached from the ranking. The first test
 * gives the new member cash on the server and loads the profile into the session before building
 * MyPageActivity. It then follows the withdraw button to a web page and drives the photo chain:
 * album pick, crop and upload, each started activity answered with receiveResult. The second test
 * clicks the first ranking row, builds YourPageActivity from the intent that row started, and
 * compares it with the server's profile for the same userNo.
 */
package com.solriren.b2b.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solriren.b2b.R;
import com.solriren.b2b.TestServer;
import com.solriren.b2b.WebViewActivity;
import com.solriren.b2b.model.profile.ProfileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** activity/MyPageActivity, YourPageActivity and RankingActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    /**
     * Reads a TextView's text; an id of any other view type throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void myPageShowsProfileWalletAndUploadsAPhoto() throws Exception {
        String token = NewScreens.signIn();
        // Cash is added before loadProfile so the session and page see the new balance.
        TestServer.server().addCash(token, 1234);
        NewScreens.loadProfile();
        final MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        assertEquals("Mina", text(page, R.id.username_text));
        // The withdraw button shows the wallet's cash.
        final String cash = " $" + String.format("%,d", 1234);
        NewScreens.waitFor(() -> text(page, R.id.withdraw_btn).endsWith(cash) && text(page, R.id.total_rank_text).length() > 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.withdraw_btn).getVisibility());

        NewScreens.click(page, R.id.withdraw_btn);
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("web/withdraw?auth-token="));
        // TestServer.page fetches that URL; the page shows the name and the cash without grouping.
        assertTrue(TestServer.page(web.getStringExtra("url")).contains("Mina: $1234"));

        // Album, crop, upload: the server keeps the new photo.
        NewScreens.click(page, R.id.profile_img);
        assertEquals(View.VISIBLE, page.findViewById(R.id.menu_layout).getVisibility());
        NewScreens.click(page, R.id.album_pic);
        Intent pick = shadowOf(page).getNextStartedActivity();
        // Answers the album pick with a content URI, which leads the page to start a crop request.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop app writes the picture where it was asked to.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload is asynchronous and counts as done once the server's profile answer holds a
        // files/profile/ path.
        NewScreens.waitFor(() -> TestServer.server().request("GET", "user/profile", token, null)[1].contains("files/profile/"));
    }

    @Test
    public void rankingLeadsToAUsersPage() throws Exception {
        String token = NewScreens.signIn();
        final RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
        final ListView list = (ListView) ranking.findViewById(R.id.listView);
        NewScreens.waitFor(() -> list.getAdapter() != null);
        assertTrue(list.getCount() > 0);

        // Clicks the first row with a null view; the list's item listener starts YourPageActivity
        // with a userNo extra.
        list.performItemClick(null, 0, 0);
        Intent yours = shadowOf(ranking).getNextStartedActivity();
        assertEquals(YourPageActivity.class.getName(), yours.getComponent().getClassName());

        // Built from the intent the ranking produced, so it receives the same userNo.
        final YourPageActivity page = Robolectric.buildActivity(YourPageActivity.class, yours).setup().get();
        NewScreens.waitFor(() -> text(page, R.id.username_text).length() > 0 && text(page, R.id.total_rank_text).length() > 0);
        // The expected name comes straight from the server's profile for that userNo and is
        // checked against both the name field and the action bar title.
        ProfileItem first = new com.google.gson.Gson().fromJson(
                TestServer.server().request("GET", "user/profile/" + yours.getStringExtra("userNo"), token, null)[1], ProfileItem.class);
        assertEquals(first.name, text(page, R.id.username_text));
        assertEquals(first.name, page.getSupportActionBar().getTitle());
    }
}
