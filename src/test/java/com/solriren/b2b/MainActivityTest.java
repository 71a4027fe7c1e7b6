/*
 * Robolectric tests of the main screen: the lesson grid and its lock states, and what taps open.
 * They also cover the course-choice popup, Facebook friends' progress, the round-result popup and
 * the animated cash panel. Every MainActivity is built through launchMain and recorded, and
 * tearDown destroys them all. A screen left alive would stay on the app-wide bus and react to
 * later tests' events. The static helpers read the server's progress page so that expected lessons
 * and lock states come from the same data the screen shows.
 */
package com.solriren.b2b;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solriren.b2b.Adapter.MainListAdapter;
import com.facebook.AccessToken;
import com.solriren.b2b.model.user.FacebookFriendItem;
import com.solriren.b2b.popup.CourseChoiceActivity;
import com.solriren.b2b.popup.FacebookFriendsActivity;
import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;
import com.solriren.nobug.view.listview.HorizontalListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every controller created by launchMain, kept so tearDown can destroy them. The list is
     * static, so the helpers can also be used from other test classes.
     */
    private static final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    static MainActivity launchMain() {
        // setup() takes the activity through create, start and resume before the test reads its
        // views.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        mains.add(controller);
        return controller.get();
    }

    /** A main screen left open stays on the app-wide event bus and would answer later tests' events. */
    static void closeMainScreens() {
        for (ActivityController<MainActivity> controller : mains) {
            // Steps back through the lifecycle in order so the screen unregisters the way it would
            // on a device.
            controller.pause().stop().destroy();
        }
        // Cleared so the next test does not destroy the same controllers again.
        mains.clear();
    }

    @After
    public void tearDown() {
        closeMainScreens();
    }

    /** Opens the main screen and waits for its lesson list; returns the sections adapter. */
    static MainListAdapter openMain(final MainActivity main) throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.main_listview);
        // The list counts its header rows, so a count above the header count means lesson sections
        // have arrived. The progress bar being gone means the load has finished.
        EntryTests.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount()
                && main.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        // Header views make the list wrap its adapter, so the sections adapter has to be
        // unwrapped.
        return (MainListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static GridView grid(MainActivity main, MainListAdapter sections, int section) {
        ListView list = (ListView) main.findViewById(R.id.main_listview);
        // Builds the section row fresh (null convertView) and returns the grid inside it.
        return (GridView) sections.getView(section, null, list).findViewById(R.id.main_grid_view);
    }

    static boolean grey(GridView grid, int cell) {
        View v = grid.getAdapter().getView(cell, null, grid);
        // A lesson counts as grey when its image has a color filter set.
        return ((ImageView) v.findViewById(R.id.lesson_imgview)).getColorFilter() != null;
    }

    /** The stand-in's lesson page of the user's English course: [[top], [sections], [lesson states]]. */
    static JSONArray page(String token) throws Exception {
        // The path has no leading slash, unlike the /user/rewards request in the history test.
        return new JSONArray(ProfileTests.get("learning/courses/progress?service_code=en", token));
    }

    /** Index in the first section of the first lesson whose lock state is the one asked for. */
    static int lessonIndex(JSONArray page, boolean locked) throws Exception {
        JSONArray lessons = page.getJSONArray(1).getJSONObject(0).getJSONArray("lesson_json");
        for (int i = 0; i < lessons.length(); i++) {
            String no = lessons.getJSONObject(i).getString("learning_no");
            JSONArray states = page.getJSONArray(2);
            for (int j = 0; j < states.length(); j++) {
                JSONObject state = states.getJSONObject(j);
                if (no.equals(state.getString("learning_no")) && locked == "Y".equals(state.getString("is_lock_yn"))) {
                    return i;
                }
            }
        }
        throw new AssertionError("no " + (locked ? "locked" : "open") + " lesson in the first section");
    }

    static String lessonNo(JSONArray page, int index) throws Exception {
        return page.getJSONArray(1).getJSONObject(0).getJSONArray("lesson_json").getJSONObject(index).getString("learning_no");
    }

    @Test
    public void loadsProfileAndLessonGrid() throws Exception {
        // The expected page is fetched before launch with the same token the screen will use.
        JSONArray page = page(ProfileTests.newMember("main-load@example.com", 0));
        MainActivity main = launchMain();
        MainListAdapter sections = openMain(main);

        // A freshly created member shows 0 XP.
        assertEquals("0", ((TextView) main.findViewById(R.id.xp_text_view)).getText().toString());
        assertEquals(page.getJSONArray(0).getJSONObject(0).getString("top_category_name"),
                ((TextView) main.findViewById(R.id.courseField)).getText().toString());
        assertEquals(page.getJSONArray(1).length(), sections.getCount());
        assertEquals(page.getJSONArray(1).getJSONObject(0).getString("sub_learning_category_name"), sections.getItem(0).getTitle());
        GridView grid = grid(main, sections, 0);
        assertEquals(page.getJSONArray(1).getJSONObject(0).getJSONArray("lesson_json").length(), grid.getAdapter().getCount());
        // Without a pass, locked lessons are drawn grey.
        assertFalse(grey(grid, lessonIndex(page, false)));
        assertTrue(grey(grid, lessonIndex(page, true)));
        // The countdown to the end of the reward round runs.
        final TextView days = (TextView) main.findViewById(R.id.day_text);
        // The countdown text fills in after loading, so the test waits until it is non-empty.
        EntryTests.waitFor(() -> days.getText().length() > 0);
        // First load offers the course choice of the current service.
        Intent course = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseChoiceActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("en", course.getStringExtra("serviceCode"));
    }

    @Test
    public void unlockedLessonOpensItsStartScreenAndLockedOneDoesNothing() throws Exception {
        JSONArray page = page(ProfileTests.newMember("main-tap@example.com", 0));
        MainActivity main = launchMain();
        GridView grid = grid(main, openMain(main), 0);
        // The first load starts the course-choice popup. Clearing it leaves the queue holding only
        // what the taps below start.
        shadowOf(main).clearNextStartedActivities();

        int locked = lessonIndex(page, true);
        // performItemClick with a null view and the position as id. A locked tile must start
        // nothing.
        grid.performItemClick(null, locked, locked);
        assertNull(shadowOf(main).getNextStartedActivity());

        int open = lessonIndex(page, false);
        grid.performItemClick(null, open, open);
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(StudyStartActivity.class.getName(), start.getComponent().getClassName());
        // The start screen receives the lesson's learning_no as lessonId.
        assertEquals(lessonNo(page, open), start.getStringExtra("lessonId"));
    }

    @Test
    public void passHolderOpensEveryLessonOfItsService() throws Exception {
        String token = ProfileTests.newMember("main-pass@example.com", 0);
        // The locked index is taken before the purchase, while the lesson is still locked, so
        // lessonIndex can find it.
        int locked = lessonIndex(page(token), true);
        buyPass(token, "pass.en.30");
        MainActivity main = launchMain();
        GridView grid = grid(main, openMain(main), 0);
        shadowOf(main).clearNextStartedActivities();

        // With the pass, the same tile is no longer grey and the tap opens it.
        assertFalse(grey(grid, locked));
        grid.performItemClick(null, locked, locked);
        Intent start = shadowOf(main).getNextStartedActivity();
        assertNotNull(start);
        // The page is fetched again after purchase; the lesson order must be unchanged for the
        // index to match.
        assertEquals(lessonNo(page(token), locked), start.getStringExtra("lessonId"));
    }

    @Test
    public void choosingACategoryInTheCoursePopupReloadsTheMainScreen() throws Exception {
        String token = ProfileTests.newMember("main-course@example.com", 0);
        final MainActivity main = launchMain();
        openMain(main);
        JSONArray courses = new JSONArray(ProfileTests.get("contents/courses?service_code=en", token));
        // The last course and its first category are chosen as the target, as the row clicked
        // below is the last one.
        JSONObject other = courses.getJSONObject(courses.length() - 1);
        final String category = other.getJSONArray("categories").getJSONObject(0).getString("top_category_name");

        CourseChoiceActivity choice = EntryTests.launch(CourseChoiceActivity.class, new Intent().putExtra("serviceCode", "en"));
        final ListView list = (ListView) choice.findViewById(R.id.listView);
        // Waits until the popup has listed every course the server returned.
        EntryTests.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == courses.length());
        View row = list.getAdapter().getView(courses.length() - 1, null, list);
        // performClick returns true only if the category view has a click listener, so this also
        // proves the view is tappable. Choosing a category closes the popup.
        assertTrue(((ViewGroup) row.findViewById(R.id.categoryLayout)).getChildAt(0).performClick());
        assertTrue(choice.isFinishing());

        final TextView course = (TextView) main.findViewById(R.id.courseField);
        // The still-open main screen must reload and show the chosen category, with loading
        // finished.
        EntryTests.waitFor(() -> category.equals(course.getText().toString())
                && main.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
    }

    /** Links the member to a Facebook account, as My page does. */
    static void linkFacebook(String token, String facebookToken) throws Exception {
        // Sends the auth and Facebook tokens as headers. Opening and closing the output stream
        // sends a POST with an empty body.
        HttpURLConnection link = (HttpURLConnection) new URL(TestServer.server().baseUrl() + "user/setting/facebook").openConnection();
        link.setRequestMethod("POST");
        link.setRequestProperty("auth-token", token);
        link.setRequestProperty("facebook-token", facebookToken);
        link.setDoOutput(true);
        link.getOutputStream().close();
        assertEquals(200, link.getResponseCode());
        // The profile's fb_user_yn turning "Y" confirms the link took effect.
        assertEquals("Y", new JSONObject(ProfileTests.get("user/profile", token)).getString("fb_user_yn"));
    }

    @Test
    public void facebookFriendsOnALessonShowOnItsTileAndOpenThePopup() throws Exception {
        String friend = ProfileTests.newMember("main-friend@example.com", 0);
        linkFacebook(friend, "fb-friend-1");
        // The friend records progress on lesson 1001, so that lesson's tile should carry the
        // friend.
        TestServer.server().request("POST", "learning/lessons/1001/progress/vocab/hashkey", friend, null);
        // The friend's user id, expected later in the friends popup.
        String friendNo = new JSONObject(ProfileTests.get("user/profile", friend)).getString("id");
        ProfileTests.newMember("main-friends@example.com", 0);
        MainActivity main = launchMain();
        final MainListAdapter sections = openMain(main);

        // The Graph API cannot be reached here: its friends list is handed on as it would answer.
        Method graphAnswer = MainActivity.class.getDeclaredMethod("getFriendsProgress", JSONArray.class);
        graphAnswer.setAccessible(true);
        graphAnswer.invoke(main, new JSONArray("[{\"id\":\"fb-friend-1\"},{\"id\":\"fb-stranger\"}]"));
        // Processing is asynchronous; waits until the first tile of the first section has a friend
        // profile.
        EntryTests.waitFor(() -> sections.getCount() > 0 && sections.getItem(0).getMainInfoArrayList().get(0).getFriendProfile() != null);
        assertEquals("1001", sections.getItem(0).getMainInfoArrayList().get(0).getLessonId());
        // The second tile has no friend, so only lesson 1001 is marked.
        assertNull(sections.getItem(0).getMainInfoArrayList().get(1).getFriendProfile());

        GridView grid = grid(main, sections, 0);
        assertTrue(grid.getAdapter().getView(0, null, grid).findViewById(R.id.friendsIcon).performClick());
        Intent next;
        // Other screens may have been started first, such as the course choice. The loop skips
        // them until the friends popup appears.
        do {
            next = EntryTests.nextStarted(main);
        } while (!FacebookFriendsActivity.class.getName().equals(next.getComponent().getClassName()));
        // Only the linked friend is listed; the unknown Facebook id adds no entry, and the friend
        // count is 1.
        assertEquals(1, MainActivity.facebookFriendItems.size());
        assertEquals(friendNo, MainActivity.facebookFriendItems.get(0).user_no);
        assertEquals(1, MainActivity.facebookFriendItems.get(0).total_friend_count);
    }

    @Test
    public void facebookUserWithoutFriendsInTheAppStillGetsTheLessons() throws Exception {
        String token = ProfileTests.newMember("main-fb@example.com", 0);
        linkFacebook(token, "fb-lonely");
        // Signed in with Facebook, friends list allowed; the Graph API cannot be reached here.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-lonely", "0", "fb-user", Arrays.asList("user_friends"),
                null, null, null, null));

        try {
            MainActivity main = launchMain();
            assertTrue(openMain(main).getCount() > 0);
        } finally {
            // AccessToken's current token is global, so it is reset even if the assertions fail.
            AccessToken.setCurrentAccessToken(null);
        }
    }

    @Test
    public void facebookFriendsPopupListsTheFriendsAndOpensTheirPage() throws Exception {
        // Two items with user numbers "7" and "8" are put into the static list, which is where the
        // popup reads its friends.
        ArrayList<FacebookFriendItem> friends = new ArrayList<>();
        for (String no : new String[]{"7", "8"}) {
            FacebookFriendItem item = new FacebookFriendItem();
            item.user_no = no;
            item.friend_user_no = no;
            friends.add(item);
        }
        MainActivity.facebookFriendItems = friends;
        FacebookFriendsActivity popup = EntryTests.launch(FacebookFriendsActivity.class, new Intent());
        // The title is the friend string followed by the count and a fixed phrase, here " 2
        // studying this lesson".
        assertEquals(popup.getString(R.string.friend) + " 2 studying this lesson",
                ((TextView) popup.findViewById(R.id.titleField)).getText().toString());
        HorizontalListView list = (HorizontalListView) popup.findViewById(R.id.horizontalListView);
        assertEquals(2, list.getChildCount());
        // Tapping position 1 must open the second friend's page, so userNo is "8", and the popup
        // closes.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent page = shadowOf(popup).getNextStartedActivity();
        assertEquals(YourPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("8", page.getStringExtra("userNo"));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void buttonsAndTheRoundResultOpenTheirScreens() throws Exception {
        // A fixture member who belongs to a closed round and has not yet seen its results.
        ProfileTests.signIn("pell@example.com", "pell123");
        MainActivity main = launchMain();
        openMain(main);
        // A member of the closed round who has not seen its results gets the scholarship popup.
        Intent next;
        // Loops over started screens until the scholarship popup appears, then checks it carries a
        // positive round number.
        do {
            next = EntryTests.nextStarted(main);
        } while (!ScholarshipActivity.class.getName().equals(next.getComponent().getClassName()));
        assertTrue(next.getIntExtra("rewardRound", 0) > 0);

        // Buttons and expected screens are parallel arrays: entry i of one goes with entry i of
        // the other.
        int[] buttons = {R.id.user_layout, R.id.rewardField, R.id.rankingField};
        Class<?>[] screens = {MyPageActivity.class, RewardActivity.class, RankingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            EntryTests.click(main, buttons[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void cashPrizeCountsUpInTheWalletPanelThenThePanelHides() throws Exception {
        ProfileTests.newMember("main-cash@example.com", 10);
        MainActivity main = launchMain();
        openMain(main);
        // Posting CASH_UPDATE with 10 on the app-wide bus starts the cash panel animation.
        BusProvider.getInstance().post(new NotificationEvent(NotificationEvent.CASH_UPDATE, 10));
        View panel = main.findViewById(R.id.my_cash_layout);
        TextView cash = (TextView) main.findViewById(R.id.my_cash_text);
        EntryTests.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        // The panel shows first with the count starting at "$0".
        assertEquals("$0", cash.getText().toString());
        // Advances the main looper in 100 ms steps, up to 50 steps (5 s of looper time), and stops
        // early once the panel hides.
        for (int i = 0; i < 50 && panel.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("$10", cash.getText().toString());
        // After counting up, the panel shows the full "$10" and is then gone.
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** A Play purchase of sku, validated by the stand-in as the purchase screen would. */
    static void buyPass(String token, String sku) throws Exception {
        // A payload id is fetched from the server first and must be sent back with the receipt.
        String payload = new JSONObject(ProfileTests.get("payment/android/payload", token)).getString("payload_id");
        // Records the purchase with TestServer so receipt validation can accept it.
        TestServer.server().recordPurchase(sku, null);
        Map<String, String> form = new HashMap<>();
        form.put("product_id", sku);
        // The purchase token is derived from the sku, so "pass.en.30" gives "t-pass.en.30".
        form.put("purchase_token", "t-" + sku);
        form.put("payload_id", payload);
        String[] reply = TestServer.server().request("POST", "payment/android/receipt-validate", token, form);
        // The reply's second element is parsed as JSON, and a result of 0 means validation
        // succeeded.
        assertEquals(0, new JSONObject(reply[1]).getInt("result"));
    }
}
