/*
 * Calls NotificationReceiver.onReceive directly with each action it handles and checks the side
 * effects through Robolectric shadows. Those effects are a started service, a notification posted
 * under the item's exp_id, or a started activity. The "ActiveNotification" preference decides
 * whether push and local items are posted at all. The item helper builds a fixed key-expression
 * item, with the action and id chosen by each test.
 */
package com.solriren.b2b.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.solriren.b2b.activity.IntroActivity;
import com.solriren.b2b.model.notification.NotificationItem;
import com.solriren.b2b.service.notification.NotificationService;
import com.solriren.nobug.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

	// The receiver works on the application context the Facebook SDK was initialised with.
	private final Application app = (Application) FacebookSdk.getApplicationContext();
	/**
	 * Taken from the same application context the receiver uses, so the shadow sees the
	 * notifications the receiver posts.
	 */
	private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * The item is attached as the "noti_data" extra only when one is given. onReceive runs
	 * synchronously on the test thread, with no broadcast delivery.
	 */
	private void receive(String action, NotificationItem item) {
		Intent intent = new Intent(app, NotificationReceiver.class).setAction(action);
		if (item != null) {
			intent.putExtra("noti_data", item);
		}
		new NotificationReceiver().onReceive(app, intent);
	}

	/**
	 * The id becomes exp_id, which is also the notification id. For example, item(..., 8) is read
	 * back with getNotification(8).
	 */
	private NotificationItem item(String action, int id) {
		NotificationItem item = new NotificationItem();
		item.key = "break a leg";
		item.title = "Key expression";
		item.description = "good luck";
		item.action = action;
		item.activation_date = "0315";
		item.activation_time = "09:30";
		item.exp_id = id;
		return item;
	}

	@Test
	public void getNotificationsStartsTheService() {
		receive("getNotifications", null);

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		assertEquals("getNotifications", started.getAction());
	}

	@Test
	public void pushNotificationOpensTheKeyExpressionOnlyWhenNotificationsAreOn() {
		// There are three cases for one id. With notifications off, nothing is posted. With them
		// on but the action "/other", nothing is posted. With them on and the key-expression
		// action, a notification is posted.
		PrefsUtil.putBoolean(app, "ActiveNotification", false);
		receive("pushNotifications", item("/main/popup/keyexpression", 8));
		assertNull(shadowOf(notificationManager).getNotification(8));

		PrefsUtil.putBoolean(app, "ActiveNotification", true);
		receive("pushNotifications", item("/other", 8));
		assertNull(shadowOf(notificationManager).getNotification(8));

		receive("pushNotifications", item("/main/popup/keyexpression", 8));
		Notification notification = shadowOf(notificationManager).getNotification(8);
		// Tapping the posted notification opens IntroActivity. Its action copies item.action, and
		// its "noti_data" bundle carries item.key as "noti_key".
		ShadowPendingIntent tap = shadowOf(notification.contentIntent);
		Intent opened = tap.getSavedIntent();
		assertTrue(tap.isActivityIntent());
		assertEquals(IntroActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("/main/popup/keyexpression", opened.getAction());
		assertEquals("break a leg", opened.getBundleExtra("noti_data").getString("noti_key"));
	}

	@Test
	public void localNotificationTapSendsStartApp() {
		PrefsUtil.putBoolean(app, "ActiveNotification", true);
		// A local item with a null action posts a notification whose tap sends a "startApp"
		// broadcast rather than opening a screen.
		receive("localNotifications", item(null, 7));

		ShadowPendingIntent tap = shadowOf(shadowOf(notificationManager).getNotification(7).contentIntent);
		assertTrue(tap.isBroadcastIntent());
		assertEquals("startApp", tap.getSavedIntent().getAction());
	}

	@Test
	public void startAppStartsTheIntroWhenNoTaskRuns() {
		receive("startApp", null);

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), started.getComponent().getClassName());
		// A receiver has no activity to start from, so the intent must carry
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
