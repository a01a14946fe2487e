/*
 * When an alarm fires, looks up the stored notification by the intent's hashCode extra through
 * LocalNotificationsPlugin, chooses its icon and the activity it opens, and posts it through
 * NotificationManager. The same hash code selects the stored entry and serves as the
 * PendingIntent's request code.
 */
package com.drarotra.localnotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the alarms set by LocalNotificationsPlugin and posts the stored notification they name.
 */
public class NotificationAlarmReceiver extends BroadcastReceiver {
	private static final String TAG = "DraroTra";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Reads 0 when the extra is absent; the file lookup then decides whether anything is
		// posted.
		int hash_code = intent.getIntExtra("hashCode", 0);
		// A cancelled entry is no longer in the file, so its alarm posts nothing.
		LocalNotification notification = LocalNotificationsPlugin.getNotificationFromFile(hash_code, context);
		if(notification == null) {
			Log.i(TAG, "no stored notification for hashCode " + hash_code);
			return;
		}

		// getIdentifier returns 0 when the package has no drawable with that name, so an unknown
		// icon name falls back to the bundled default icon and the notification is still posted.
		int icon = context.getResources().getIdentifier(notification.m_icon_name, "drawable", context.getPackageName());
		if(icon == 0) {
			icon = R.drawable.default_notification_icon;
		}

		// Rescheduled alarms carry no contextClassName; they open the app's launch activity.
		String class_name = intent.getStringExtra("contextClassName");
		Intent content_intent = class_name != null
				? new Intent().setClassName(context, class_name)
				: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Using hash_code as the request code gives each notification its own PendingIntent;
		// FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same code instead of
		// keeping the old ones.
		PendingIntent content_pending_intent = PendingIntent.getActivity(context, hash_code, content_intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// setAutoCancel removes the notification once it is tapped.
		Notification posted = new Notification.Builder(context)
				.setSmallIcon(icon)
				.setTicker(notification.m_ticker_text)
				.setContentTitle(notification.m_alert_title)
				.setContentText(notification.m_alert_body)
				.setAutoCancel(true)
				.setContentIntent(content_pending_intent)
				.build();

		NotificationManager notification_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A later notify with the same id replaces the notification that is shown instead of
		// adding a second one.
		notification_manager.notify(notification.id(), posted);
	}
}
