/*
 * Checks the settings screen for a plain member, a photo upload, a logout and a guest. Each test
 * starts the server and resets the session. open() then signs up, stores a country on the server,
 * puts the token in preferences and launches the screen. It waits for the user name, which shows
 * the profile reply has been applied. Child screens are checked through the intents they are
 * started with, and their results are fed back with receiveResult, so the settings screen's result
 * handling runs without those screens. tearDown resets StaticData.isGuest, which the guest test
 * sets on the shared singleton.
 */
package com.solriren.b2b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.solriren.b2b.constant.URLDefinition;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.StaticData;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The Robolectric application is used for every preference read and write, so they reach the
     * same store the screen reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.start();
        EntryTests.resetSession();
    }

    @After
    public void tearDown() {
        // isGuest lives on a singleton that outlives each test, so it is set back to false after
        // every test.
        StaticData.GetInstance().isGuest = false;
    }

    /**
     * The country is posted to user/setting before launch so the screen loads it with the profile.
     * An empty code leaves the member without a country.
     */
    private SettingActivity open(String email, String country) throws Exception {
        String token = TestServer.server().signUp(email, "secret1", "Setty");
        Map<String, String> form = new HashMap<>();
        form.put("country", country);
        TestServer.server().request("POST", "user/setting", token, form);
        PreferenceUtil.put(app, PreferenceProperty.USER_TOKEN, token);
        final SettingActivity setting = EntryTests.launch(SettingActivity.class, null);
        // The name "Setty" comes from the sign-up above, so its appearance means the profile reply
        // is on screen.
        EntryTests.waitFor(() -> "Setty".equals(text(setting, R.id.username_text)));
        return setting;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowTheUsersDataAndOpenEachScreen() throws Exception {
        SettingActivity setting = open("setting@example.com", "BE");
        assertEquals("setting@example.com", text(setting, R.id.user_id_text));
        assertEquals("Bellmark", text(setting, R.id.country_text));
        assertEquals(setting.getString(R.string.language_name_en), text(setting, R.id.lang_text));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.for_user_layout).getVisibility());

        // rows and screens are parallel arrays: the row at index i must start the screen at index
        // i.
        int[] rows = {R.id.change_pwd, R.id.set_country, R.id.lang_layout, R.id.free_pass_layout,
                R.id.free_history_layout, R.id.terms_layout};
        Class<?>[] screens = {ChangePwActivity.class, SignUp5Activity.class, ChangeLangActivity.class,
                FreePassActivity.class, PurchaseHistoryActivity.class, WebViewActivity.class};
        Intent[] started = new Intent[rows.length];
        for (int i = 0; i < rows.length; i++) {
            EntryTests.click(setting, rows[i]);
            // The next intent is taken right after each click, so every started intent is matched
            // to its own row.
            started[i] = shadowOf(setting).getNextStartedActivity();
            assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
        }
        // The country screen gets the current country to mark; the terms open in the web view.
        assertEquals("BE", started[1].getStringExtra("countryCode"));
        assertTrue(started[1].getBooleanExtra("isSetting", false));
        assertEquals(URLDefinition.TERMS, started[5].getStringExtra("url"));
        // The terms URL is also fetched from TestServer to confirm it serves the terms text.
        assertTrue(TestServer.page(URLDefinition.TERMS).contains("Lessons are for personal study."));

        // What the country and language screens hand back is shown.
        shadowOf(setting).receiveResult(started[1], Activity.RESULT_OK, new Intent().putExtra("country", "Corvania"));
        assertEquals("Corvania", text(setting, R.id.country_text));
        // The language screen returns no data, so the new code is stored in preferences before its
        // result is delivered. The settings screen is expected to read the code back from there.
        PreferenceUtil.put(app, PreferenceProperty.LANGUAGE_CODE, "ch");
        shadowOf(setting).receiveResult(started[2], Activity.RESULT_OK, null);
        assertEquals(setting.getString(R.string.language_name_ch), text(setting, R.id.lang_text));
    }

    @Test
    public void aPickedPhotoIsCroppedAndUploaded() throws Exception {
        SettingActivity setting = open("photo@example.com", "AA");
        EntryTests.click(setting, R.id.profileLayout);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.menu_layout).getVisibility());
        // The public pictures directory is created before the pick. The test later writes to the
        // crop output path, and that write fails unless the path's parent directory exists.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        EntryTests.click(setting, R.id.album_pic);
        Intent pick = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A content URI fed back as the pick result must lead the screen to start the crop step.
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(setting).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop screen writes the picture into the file it is given.
        Uri output = crop.getParcelableExtra("output");
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // Any few bytes serve here; the upload is judged only by the server recording a
            // profile file path.
            out.write(new byte[]{1, 2, 3, 4});
        }
        shadowOf(setting).receiveResult(crop, Activity.RESULT_OK, null);

        final String token = PreferenceItemFactory.getUserToken(app);
        // The upload finishes asynchronously, so the user settings are polled until a path under
        // files/profile/ appears.
        EntryTests.waitFor(() -> TestServer.server().request("GET", "user/setting", token, null)[1].contains("files/profile/"));
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToTheIntro() throws Exception {
        SettingActivity setting = open("logout@example.com", "AA");
        PreferenceUtil.put(app, PreferenceProperty.SERVICE_CODE, "en");
        PreferenceUtil.put(app, PreferenceProperty.USER_SERVICE_CODE, "al");
        PreferenceUtil.put(app, PreferenceProperty.SELECTED_LESSON_NO, "7");
        // The course number is stored as an int, unlike the lesson number, and reads back as -1
        // once cleared.
        PreferenceUtil.put(app, PreferenceProperty.SELECTED_COURSE_NO, 3);

        EntryTests.click(setting, R.id.logout_layout);
        // The logout runs only after the dialog's OK button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();

        // After logout, every cleared string preference reads back as empty, and the screen
        // finishes and opens IntroActivity.
        assertEquals("", PreferenceItemFactory.getUserToken(app));
        assertEquals("", PreferenceItemFactory.getServiceCode(app));
        assertEquals("", PreferenceItemFactory.getUserServiceCode(app));
        assertEquals("", PreferenceItemFactory.getSelectedLessonNo(app));
        assertEquals(-1, PreferenceItemFactory.getSelectedCourseNo(app));
        assertTrue(setting.isFinishing());
        assertEquals(IntroActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGuestSeesNoAccountRowsAndAMissingCountryIsAsked() throws Exception {
        StaticData.GetInstance().isGuest = true;
        // An empty country makes the screen show the country prompt in its place, and the guest
        // flag hides the account rows.
        SettingActivity setting = open("guest@example.com", "");
        assertEquals(View.GONE, setting.findViewById(R.id.for_user_layout).getVisibility());
        assertEquals(setting.getString(R.string.sign_up5_subtitle), text(setting, R.id.country_text));

        // Cancelling the logout dialog keeps the session.
        EntryTests.click(setting, R.id.logout_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        // A token still stored and an unfinished screen show that cancelling changed nothing.
        assertTrue(!PreferenceItemFactory.getUserToken(app).isEmpty());
        assertTrue(!setting.isFinishing());
    }
}
