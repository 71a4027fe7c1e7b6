/*
 * Tests the restart screen, which finishes at once and forwards the user based on stored
 * preferences. With no token it forwards to the entry screen. With a user token it forwards to the
 * main screen, and it applies the stored language code to the app locale on the way.
 */
package com.solriren.b2b;

import android.content.Context;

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
public class IntroStartActivityTest {

    @Before
    public void setUp() {
        EntryTests.resetSession();
    }

    /**
     * Launches with a null intent and requires the screen to finish immediately. It returns the
     * class name of the one activity it started.
     */
    private static String restartTarget() {
        IntroStartActivity start = EntryTests.launch(IntroStartActivity.class, null);
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void restartAppliesTheStoredLanguageAndOpensMainForASignedInUser() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Just after the session reset there is no user token, so the restart goes to the entry
        // screen.
        assertEquals(IntroActivity.class.getName(), restartTarget());

        PreferenceUtil.put(ctx, PreferenceProperty.USER_TOKEN, "token");
        PreferenceUtil.put(ctx, PreferenceProperty.LANGUAGE_CODE, "ch");
        assertEquals(MainActivity.class.getName(), restartTarget());
        // The stored code "ch" is mapped to the locale language "zh", not used as it stands.
        assertEquals("zh", ctx.getResources().getConfiguration().locale.getLanguage());
    }
}
