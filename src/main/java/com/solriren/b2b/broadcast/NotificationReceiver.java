/*
 * Routes broadcasts by action: "getNotifications" starts NotificationService with the same action,
 * "pushNotifications" and "localNotifications" post a system notification built from the
 * serialized NotificationItem extra "noti_data", and "startApp" brings the app forward. Both
 * notification paths return early unless the "ActiveNotification" preference is true, and it
 * defaults to false. They use FacebookSdk's application context rather than the receiver's
 * context. A local notification's tap broadcasts "startApp" back to this receiver. Exceptions are
 * caught and printed, so a failed notification is silently dropped.
 */
package com.solriren.b2b.broadcast;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;

import com.facebook.FacebookSdk;
import com.solriren.b2b.R;
import com.solriren.b2b.activity.IntroActivity;
import com.solriren.b2b.model.notification.NotificationItem;
import com.solriren.b2b.service.notification.NotificationService;
import com.solriren.nobug.util.PrefsUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {
	public NotificationReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action is ignored; any unknown action reaches the empty default.
		if (intent.getAction() != null) {
			switch (intent.getAction()) {
				case "getNotifications":
					fetchNotifications(context);
					break;
				case "pushNotifications":
					showPushNotification(intent);
					break;
				case "localNotifications":
					showLocalNotification(intent);
					break;
				case "startApp":
					bringAppToFront();
					break;
				default:
			}
		}
	}

	private void fetchNotifications(Context context) {
		Intent intentService = new Intent(context, NotificationService.class);
		intentService.setAction("getNotifications");
		context.startService(intentService);
	}

	/**
	 * Posts only when createActionIntent yields an intent, which means only for the
	 * "/main/popup/keyexpression" action; other actions produce no notification.
	 */
	private void showPushNotification(Intent intent) {
		try {
			if (PrefsUtil.getBoolean(FacebookSdk.getApplicationContext(), "ActiveNotification", false) == false)
				return;
			NotificationItem noticeData = (NotificationItem) intent.getSerializableExtra("noti_data");
			// Returns 0 when the date or time cannot be parsed, and that 0 is then used as the
			// notification timestamp.
			long when = parseActivationTime(noticeData.activation_date, noticeData.activation_time);
			Intent actionIntent = createActionIntent(noticeData);
			if (actionIntent != null) {
				NotificationManager nm =
					(NotificationManager) FacebookSdk.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
				// Request code 0 and a fixed action map every push to the same PendingIntent, and
				// FLAG_UPDATE_CURRENT refreshes its extras with this item's data.
				PendingIntent contentIntent = PendingIntent.getActivity(FacebookSdk.getApplicationContext(),
																		0,
																		actionIntent,
																		PendingIntent.FLAG_UPDATE_CURRENT);
				Notification.Builder builder = new Notification.Builder(FacebookSdk.getApplicationContext());
				builder.setSmallIcon(R.mipmap.ic_launcher)
					   .setWhen(when)
					   .setContentTitle(noticeData.title)
					   .setContentText(noticeData.key + "\n" + noticeData.description)
					   .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
					   .setContentIntent(contentIntent)
					   .setAutoCancel(true);
				// exp_id is the notification id, so a later item with the same exp_id replaces the
				// one already shown.
				nm.notify(noticeData.exp_id, builder.build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stamped with the current time and titled with the app name; tapping it broadcasts "startApp"
	 * back to this receiver, which calls bringAppToFront.
	 */
	private void showLocalNotification(Intent intent) {
		try {
			if (PrefsUtil.getBoolean(FacebookSdk.getApplicationContext(), "ActiveNotification", false) == false)
				return;
			NotificationItem noticeData = (NotificationItem) intent.getSerializableExtra("noti_data");
			Calendar calendar = Calendar.getInstance();
			Intent localIntent = new Intent(FacebookSdk.getApplicationContext(), NotificationReceiver.class);
			localIntent.setAction("startApp");
			NotificationManager nm =
				(NotificationManager) FacebookSdk.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			PendingIntent operation = PendingIntent.getBroadcast(FacebookSdk.getApplicationContext(),
																 0,
																 localIntent,
																 PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(FacebookSdk.getApplicationContext());
			builder.setSmallIcon(R.mipmap.ic_launcher)
				   .setWhen(calendar.getTimeInMillis())
				   .setContentTitle(FacebookSdk.getApplicationContext().getString(R.string.app_name))
				   .setContentText(noticeData.description)
				   .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				   .setContentIntent(operation)
				   .setAutoCancel(true);
			nm.notify(noticeData.exp_id, builder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans up to 50 running tasks and moves the first one whose top activity belongs to this
	 * package to the front. If none is found, it launches IntroActivity instead.
	 * FLAG_ACTIVITY_NEW_TASK is required because the start comes from a non-activity context.
	 */
	private void bringAppToFront() {
		try {
			ActivityManager am = (ActivityManager) FacebookSdk.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(50);
			if (!tasks.isEmpty()) {
				int nSize = tasks.size();
				for (int i = 0; i < nSize; ++i) {
					ActivityManager.RunningTaskInfo task = tasks.get(i);
					if (task.topActivity.getPackageName().equals(FacebookSdk.getApplicationContext().getPackageName())) {
						am.moveTaskToFront(task.id, 0);
						return;
					}
				}
			}
			Intent intent = new Intent(FacebookSdk.getApplicationContext(), IntroActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			FacebookSdk.getApplicationContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefixes the current year to mmdd and parses the result with "yyyyMMdd HH:mm" in the default
	 * time zone. For example, mmdd "0315" and hhmm "09:30" give "<year>0315 09:30". A null
	 * argument becomes the text "null", the parse fails, and 0 is returned.
	 */
	private long parseActivationTime(String mmdd, String hhmm) {
		long result = 0;
		try {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm");
			String dtStart = calendar.get(Calendar.YEAR) + mmdd + " " + hhmm;
			Date date = sdf.parse(dtStart);
			result = date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The intent's action is set to the route path, and the key and description travel in a Bundle
	 * under "noti_data". A null action makes the string switch throw, which is caught, and null is
	 * returned.
	 */
	private Intent createActionIntent(NotificationItem noticeData) {
		Intent result = null;
		try {
			result = new Intent(FacebookSdk.getApplicationContext(), IntroActivity.class);
			switch (noticeData.action) {
				case "/main/popup/keyexpression":
					result.setAction("/main/popup/keyexpression");
					Bundle notiData = new Bundle();
					notiData.putString("noti_key", noticeData.key);
					notiData.putString("noti_desc", noticeData.description);
					result.putExtra("noti_data", notiData);
					break;
				default:
					result = null;
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
