/*
 * Checks what PreferenceItemFactory reads after other parts of the app write preferences. One test
 * logs out through SettingActivity's dialog and reads the token and selected course afterwards.
 * The other stores a language through SharedPreferencesManager, runs ConfigurationManager.setup,
 * and compares the factory's code, LanguageUtil's code and the applied locale.
 */
package com.solriren.b2b.factory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.solriren.b2b.R;
import com.solriren.b2b.SettingActivity;
import com.solriren.b2b.TestServer;
import com.solriren.b2b.constant.Language;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.util.LanguageUtil;
import com.solriren.nobug.constant.PreferenceKey;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.helper.SharedPreferencesManager;
import com.solriren.nobug.manager.ConfigurationManager;
import com.solriren.nobug.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferenceItemFactoryTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void logoutLeavesTheSelectedCourseReadable() {
		TestServer.start();
		// The Facebook SDK looks for Play services' ad id, which this device does not have.
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		// The in-memory token is emptied, so the session comes only from the token written to
		// preferences on the next line.
		StaticData.GetInstance().userToken = "";
		PreferenceUtil.put(app, PreferenceProperty.USER_TOKEN, TestServer.server().signUp("leaving@example.com", "secret1", "Leaving"));
		// Course 12 is stored before logout so the test can see it replaced. Afterwards the getter
		// must return -1.
		PreferenceUtil.put(app, PreferenceProperty.SELECTED_COURSE_NO, 12);

		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		activity.findViewById(R.id.logout_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ok_btn).performClick();
		// Logout finishes its work in posted main-thread tasks, which run only when the looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("", PreferenceItemFactory.getUserToken(app));
		// After logout, the cleared course reads as -1 rather than 12 or an error.
		assertEquals(-1, PreferenceItemFactory.getSelectedCourseNo(app));
	}

	@Test
	public void languageSavedByTheNewScreenIsTheOneTheAppApplies() {
		// As activity/ChangeLanguageActivity stores it; ConfigurationManager then applies the
		// stored code instead of overwriting it with the device language.
		SharedPreferencesManager.put(app, PreferenceKey.LANGUAGE, Language.CH);
		ConfigurationManager.setup(app);

		assertEquals(Language.CH, PreferenceItemFactory.getLanguageCode(app));
		assertEquals(Language.CH, LanguageUtil.getLanguageCode(app));
		// The stored code CH is applied as the ZH locale language, while both code readers keep
		// returning CH.
		assertEquals(Language.ZH, app.getResources().getConfiguration().locale.getLanguage());
	}
}
