/*
 * Exercises the country screen that ends sign-up and also serves the settings screen. open
 * launches it and waits until the list holds its three countries, search fills the filter box and
 * pick clicks a row of whatever the list currently shows. setting reads the account back from the
 * test server with a token, so tests can check what was stored. One test signs up through the
 * screen, another saves a choice from settings and reads the returned result, and the last checks
 * that at most one country stays marked across filters.
 */
package com.solriren.b2b;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solriren.b2b.Info.CountryInfo;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUp5ActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        EntryTests.resetSession();
    }

    /**
     * The list fills after launch, so waiting for three rows keeps tests from picking too early;
     * every test here assumes exactly three countries.
     */
    private static SignUp5Activity open(Intent intent) throws Exception {
        SignUp5Activity countries = EntryTests.launch(SignUp5Activity.class, intent);
        ListView list = (ListView) countries.findViewById(R.id.country_listview);
        EntryTests.waitFor(() -> list.getAdapter().getCount() == 3);
        return countries;
    }

    private static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.search_text)).setText(text);
    }

    /**
     * Clicks with a null view and both position and id set to the row, so the screen's listener
     * must work from the position in the current, possibly filtered, adapter.
     */
    private static void pick(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.country_listview);
        list.performItemClick(null, position, position);
    }

    /**
     * The test treats element 1 of the server's answer as the JSON body and checks it only by
     * substring.
     */
    private static String setting(String token) {
        return TestServer.server().request("GET", "user/setting", token, null)[1];
    }

    @Test
    public void signUpWithTheSearchedCountryStoresTheTokenAndOpensMain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignUp5Activity.class)
                .putExtra("email", "five@example.com").putExtra("name", "Five").putExtra("pwd", "secret1")
                .putExtra("imgPath", "").putExtra("isFacebook", false);
        SignUp5Activity countries = open(intent);
        // In sign-up mode the title shows the email that came in the intent.
        assertEquals("five@example.com", ((TextView) countries.findViewById(R.id.title_text)).getText().toString());
        // The filter ignores letter case: mixed case still leaves exactly one row.
        search(countries, "bELL");
        assertEquals(1, ((ListView) countries.findViewById(R.id.country_listview)).getAdapter().getCount());
        pick(countries, 0);
        // Picking a row reveals the start bar and the chosen country's name.
        assertEquals(View.VISIBLE, countries.findViewById(R.id.start_layout).getVisibility());
        assertEquals("Bellmark", ((TextView) countries.findViewById(R.id.selected_country)).getText().toString());

        EntryTests.click(countries, R.id.start_btn);
        assertEquals(MainActivity.class.getName(), EntryTests.nextStarted(countries).getComponent().getClassName());
        // The token the sign-up saved in preferences is used to read the new account back, showing
        // that the country code and the email both reached the server.
        String token = PreferenceItemFactory.getUserToken(countries);
        assertTrue(setting(token).contains("\"country\":\"BE\""));
        assertTrue(setting(token).contains("five@example.com"));
    }

    @Test
    public void fromSettingsTheChosenCountryIsSavedAndReturned() throws Exception {
        // An account made straight on the server; its token goes into preferences as if the user
        // had logged in.
        String token = TestServer.server().signUp("setting5@example.com", "secret1", "Se");
        PreferenceUtil.put(RuntimeEnvironment.getApplication(), PreferenceProperty.USER_TOKEN, token);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignUp5Activity.class)
                .putExtra("countryCode", "").putExtra("isSetting", true);
        SignUp5Activity countries = open(intent);
        assertEquals(countries.getString(R.string.setting_text_5), ((TextView) countries.findViewById(R.id.title_text)).getText().toString());
        assertEquals(countries.getString(R.string.sign_up5_btn2), ((Button) countries.findViewById(R.id.start_btn)).getText().toString());
        pick(countries, 2);
        EntryTests.click(countries, R.id.start_btn);
        // Saving the choice completes before the screen finishes, so the test waits for finishing
        // before reading the result.
        EntryTests.waitFor(countries::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(countries).getResultCode());
        // The result hands back the country's name, while the server stores its code.
        assertEquals("Corvania", shadowOf(countries).getResultIntent().getStringExtra("country"));
        assertTrue(setting(token).contains("\"country\":\"CO\""));
    }

    @Test
    public void aCountryPickedUnderAnEarlierSearchIsUnmarked() throws Exception {
        SignUp5Activity countries = open(new Intent(RuntimeEnvironment.getApplication(), SignUp5Activity.class));
        // Row 0 of the full list is marked, then the filter narrows the list to one row and that
        // row is picked; after the filter is cleared only one mark may remain, so a pick must
        // unmark countries hidden by the filter as well.
        pick(countries, 0);
        search(countries, "bell");
        pick(countries, 0);
        search(countries, "");
        ListView list = (ListView) countries.findViewById(R.id.country_listview);
        int marked = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // isClick is the per-country mark the adapter keeps.
            marked += ((CountryInfo) list.getAdapter().getItem(i)).isClick ? 1 : 0;
        }
        assertEquals(1, marked);
    }
}
