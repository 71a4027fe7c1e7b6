/*
 * Drives the language screen and ConfigurationManager. Choosing a new language through the confirm
 * dialog stores its code, applies the locale and restarts at IntroStartActivity, while cancelling
 * leaves everything as it was. The stored code "ch" maps to the zh locale, and with no stored code
 * a device language outside the list falls back to "en".
 */
package com.solriren.b2b;

import android.content.Context;
import android.widget.ListView;

import com.solriren.b2b.Info.LanguageInfo;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.manager.ConfigurationManager;
import com.solriren.nobug.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeLangActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Reads the checked state from the adapter's LanguageInfo item rather than from the row view.
     */
    private static boolean checked(ListView list, int position) {
        return ((LanguageInfo) list.getAdapter().getItem(position)).isClick();
    }

    private static void tap(ListView list, int position) {
        // Goes through the list's item-click path with no view, using the position as the id.
        list.performItemClick(null, position, position);
    }

    @Test
    public void aNewLanguageIsAppliedStoredAndTheAppRestarts() {
        PreferenceUtil.put(app, PreferenceProperty.LANGUAGE_CODE, "en");
        ChangeLangActivity change = EntryTests.launch(ChangeLangActivity.class, null);
        ListView list = (ListView) change.findViewById(R.id.lang_listview);
        assertEquals(2, list.getAdapter().getCount());
        // With "en" stored, row 0 starts checked.
        assertTrue(checked(list, 0));

        // Tapping the other row checks it at once and opens the confirm dialog; only OK commits
        // the change.
        tap(list, 1);
        assertTrue(checked(list, 1) && !checked(list, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();

        assertEquals("ch", PreferenceItemFactory.getLanguageCode(app));
        assertEquals("zh", app.getResources().getConfiguration().locale.getLanguage());
        // Confirming finishes this screen and starts IntroStartActivity.
        assertTrue(change.isFinishing());
        assertEquals(IntroStartActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelKeepsTheLanguageAndSetupFallsBackToEnglish() {
        PreferenceUtil.put(app, PreferenceProperty.LANGUAGE_CODE, "en");
        ChangeLangActivity change = EntryTests.launch(ChangeLangActivity.class, null);
        ListView list = (ListView) change.findViewById(R.id.lang_listview);
        tap(list, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        // Cancel moves the check back to row 0 and leaves the stored code at "en".
        assertTrue(checked(list, 0) && !checked(list, 1));
        assertEquals("en", PreferenceItemFactory.getLanguageCode(app));
        assertFalse(change.isFinishing());

        // Tapping the selected language opens no dialog.
        ShadowDialog.reset();
        list.performItemClick(null, 0, 0);
        assertEquals(null, ShadowDialog.getLatestDialog());

        // With nothing stored, a device language outside the list falls back to English; "ch" maps to the zh locale.
        Locale device = Locale.getDefault();
        // Locale.setDefault changes the whole JVM, so the finally block restores the device locale
        // for later tests.
        try {
            PreferenceUtil.put(app, PreferenceProperty.LANGUAGE_CODE, "");
            Locale.setDefault(Locale.JAPANESE);
            // setup reads the stored code, so each put is followed by a fresh setup call.
            ConfigurationManager.setup(app);
            assertEquals("en", PreferenceItemFactory.getLanguageCode(app));
            PreferenceUtil.put(app, PreferenceProperty.LANGUAGE_CODE, "ch");
            ConfigurationManager.setup(app);
            assertEquals("zh", app.getResources().getConfiguration().locale.getLanguage());
            assertEquals("ch", PreferenceItemFactory.getLanguageCode(app));
        } finally {
            Locale.setDefault(device);
        }
    }
}
