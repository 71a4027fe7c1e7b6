package com.solriren.b2b;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solriren.b2b.Adapter.MainListAdapter;
import com.solriren.b2b.popup.CourseChoiceActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Opens the main screen and waits for its lesson list; returns the sections adapter. */
    static MainListAdapter openMain(final MainActivity main) throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.main_listview);
        EntryTests.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount()
                && main.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return (MainListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static GridView grid(MainActivity main, MainListAdapter sections, int section) {
        ListView list = (ListView) main.findViewById(R.id.main_listview);
        return (GridView) sections.getView(section, null, list).findViewById(R.id.main_grid_view);
    }

    static boolean grey(GridView grid, int cell) {
        View v = grid.getAdapter().getView(cell, null, grid);
        return ((ImageView) v.findViewById(R.id.lesson_imgview)).getColorFilter() != null;
    }

    @Test
    public void loadsProfileAndLessonGrid() throws Exception {
        ProfileTests.newMember("main-load@example.com", 0);
        MainActivity main = EntryTests.launch(MainActivity.class, new Intent());
        MainListAdapter sections = openMain(main);

        assertEquals("0", ((TextView) main.findViewById(R.id.xp_text_view)).getText().toString());
        assertEquals("Daily Talk", ((TextView) main.findViewById(R.id.courseField)).getText().toString());
        assertEquals("sections " + sections.getCount() + " first " + sections.getItem(0).getTitle() + " " + sections.getItem(0).getMainInfoArrayList().size() + ProfileTests.get("contents/courses/categories?service_code=en", com.solriren.b2b.manager.StaticData.GetInstance().userToken), 2, sections.getCount());
        assertEquals("Greetings", sections.getItem(0).getTitle());
        GridView grid = grid(main, sections, 0);
        assertEquals(2, grid.getAdapter().getCount());
        // 1001 is free, 1002 needs a pass this user lacks.
        assertEquals(false, grey(grid, 0));
        assertEquals(true, grey(grid, 1));
        // First load offers the course choice of the current service.
        Intent course = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseChoiceActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("en", course.getStringExtra("serviceCode"));
    }

    @Test
    public void unlockedLessonOpensItsStartScreenAndLockedOneDoesNothing() throws Exception {
        ProfileTests.newMember("main-tap@example.com", 0);
        MainActivity main = EntryTests.launch(MainActivity.class, new Intent());
        GridView grid = grid(main, openMain(main), 0);
        shadowOf(main).clearNextStartedActivities();

        grid.performItemClick(null, 1, 1);
        assertNull(shadowOf(main).getNextStartedActivity());

        grid.performItemClick(null, 0, 0);
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(StudyStartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("1001", start.getStringExtra("lessonId"));
    }

    @Test
    public void passHolderOpensEveryLessonOfItsService() throws Exception {
        String token = ProfileTests.newMember("main-pass@example.com", 0);
        buyPass(token, "pass.en.30");
        MainActivity main = EntryTests.launch(MainActivity.class, new Intent());
        GridView grid = grid(main, openMain(main), 0);
        shadowOf(main).clearNextStartedActivities();

        assertEquals(false, grey(grid, 1));
        grid.performItemClick(null, 1, 1);
        Intent start = shadowOf(main).getNextStartedActivity();
        assertNotNull(start);
        assertEquals("1002", start.getStringExtra("lessonId"));
    }

    /** A Play purchase of sku, validated by the stand-in as the purchase screen would. */
    static void buyPass(String token, String sku) throws Exception {
        String payload = new JSONObject(ProfileTests.get("payment/android/payload", token)).getString("payload_id");
        TestServer.server().recordPurchase(sku, null);
        Map<String, String> form = new HashMap<>();
        form.put("product_id", sku);
        form.put("purchase_token", "t-" + sku);
        form.put("payload_id", payload);
        String[] reply = TestServer.server().request("POST", "payment/android/receipt-validate", token, form);
        assertEquals(0, new JSONObject(reply[1]).getInt("result"));
    }
}
