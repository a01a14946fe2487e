/*
 * Drives the plugin singleton inside an activity launched by Host under Robolectric, and checks
 * two results side by side: the entries kept in notifications.dat and the alarms registered with
 * the shadow AlarmManager. Each test schedules JSON strings built by json, with fire dates one
 * hour back, one hour ahead or two hours ahead. stored_titles and alarm_times read those two
 * results back for the assertions. The tests then fire, cancel, clear and reschedule entries and
 * check the file, the alarms and the posted notifications.
 */
package com.drarotra.localnotifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.drarotra.DraroTraActivity;
import com.drarotra.Host;
import com.unity3d.player.UnityPlayer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsPluginTest
{
	/**
	 * 3600 * 1000 = 3,600,000 ms, small enough for int arithmetic before it widens to long.
	 */
	private static final long HOUR = 3600 * 1000;
	
	private DraroTraActivity activity;
	private LocalNotificationsPlugin plugin;
	private ShadowAlarmManager alarms;
	/**
	 * Dates are fixed when JUnit builds the test instance, before launch runs, so future and later
	 * stay ahead and past stays behind for the whole test.
	 */
	private final String future = json("Future", System.currentTimeMillis() + HOUR, "");
	private final String later = json("Later", System.currentTimeMillis() + 2 * HOUR, "");
	private final String past = json("Past", System.currentTimeMillis() - HOUR, "");
	
	@Before
	public void launch() throws Exception
	{
		activity = Host.launch().get();
		plugin = LocalNotificationsPlugin.instance();
		alarms = shadowOf(activity.getSystemService(AlarmManager.class));
	}
	
	/**
	 * extra is inserted raw before the closing brace, so it must be empty or begin with a comma;
	 * title is not escaped and must hold no quotes.
	 */
	private static String json(String title, long fire_date, String extra)
	{
		return "{\"fireDate\":" + fire_date + ",\"tickerText\":\"Ticker\",\"alertTitle\":\"" + title
				+ "\",\"alertBody\":\"Body of " + title + "\"" + extra + "}";
	}
	
	private List<String> stored_titles() throws Exception
	{
		List<String> titles = new ArrayList<>();
		// The file must already exist, since openFileInput throws FileNotFoundException otherwise,
		// so every caller stores something first.
		try (FileInputStream file = activity.openFileInput("notifications.dat"))
		{
			JSONArray entries = new JSONArray(new String(file.readAllBytes()));
			for (int i = 0; i < entries.length(); i++)
			{
				titles.add(new LocalNotification(entries.getString(i)).m_alert_title);
			}
		}
		return titles;
	}
	
	private List<Long> alarm_times()
	{
		List<Long> times = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			times.add(alarm.getTriggerAtMs());
		}
		return times;
	}
	
	@Test
	public void scheduled_entries_are_stored_once_with_alarms_and_cancelled() throws Exception
	{
		plugin.scheduleLocalNotification(future);
		plugin.scheduleLocalNotification(later);
		// Scheduling future again adds neither a second stored copy nor a second alarm.
		plugin.scheduleLocalNotification(future);
		assertEquals(List.of("Future", "Later"), stored_titles());
		LocalNotification first = new LocalNotification(future);
		LocalNotification second = new LocalNotification(later);
		assertEquals(List.of(first.m_fire_date, second.m_fire_date), alarm_times());
		
		plugin.cancelLocalNotification(future);
		assertEquals(List.of("Later"), stored_titles());
		assertEquals(List.of(second.m_fire_date), alarm_times());
		
		plugin.scheduleLocalNotification(future);
		// The file must still exist afterwards, holding an empty array, or stored_titles would
		// throw.
		plugin.cancelAllLocalNotifications();
		assertEquals(List.of(), stored_titles());
		assertEquals(List.of(), alarm_times());
	}
	
	@Test
	public void an_alarm_posts_its_entry_with_the_default_icon_unless_cancelled() throws Exception
	{
		NotificationManager notifications = activity.getSystemService(NotificationManager.class);
		// Half an hour ahead, this entry's alarm comes before future's, so it is the first one
		// fired below.
		plugin.scheduleLocalNotification(json("Unknown icon", System.currentTimeMillis() + HOUR / 2, ",\"iconName\":\"no_such_icon\""));
		plugin.scheduleLocalNotification(future);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		
		String[] titles = { "Unknown icon", "Future" };
		for (int i = 0; i < 2; i++)
		{
			// Idling the main looper lets the broadcast from send reach the receiver before the
			// posted notification is read.
			scheduled.get(i).operation.send();
			shadowOf(Looper.getMainLooper()).idle();
			// Both entries use the default alert type and so share one notification id; the second
			// post replaces the first, leaving Future's body.
			Notification posted = shadowOf(notifications).getNotification(LocalNotification.DEFAULT_ALERT_TYPE_ID.hashCode());
			assertEquals(titles[i], posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals(R.drawable.default_notification_icon, posted.getSmallIcon().getResId());
		}
		assertEquals("Body of Future", shadowOf(notifications).getNotification(LocalNotification.DEFAULT_ALERT_TYPE_ID.hashCode())
				.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		
		notifications.cancelAll();
		plugin.cancelLocalNotification(future);
		// Delivering the cancelled entry's saved intent by hand must post nothing.
		new NotificationAlarmReceiver().onReceive(activity,
				shadowOf(scheduled.get(1).operation).getSavedIntent());
		assertEquals(0, shadowOf(notifications).size());
	}
	
	@Test
	public void received_entries_are_listed_and_cleared() throws Exception
	{
		plugin.scheduleLocalNotification(future);
		plugin.scheduleLocalNotification(past);
		assertArrayEquals(new String[] { new LocalNotification(past).toJson() }, plugin.getAllRecievedLocalNotifications());
		
		NotificationManager notifications = activity.getSystemService(NotificationManager.class);
		// This notification is not one the plugin posted, yet clearing removes it too.
		notifications.notify(1, new Notification());
		plugin.clearLocalNotifications();
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(List.of("Future"), stored_titles());
	}
	
	@Test
	public void rescheduling_arms_future_entries_only_and_entries_are_found_by_hash() throws Exception
	{
		plugin.scheduleLocalNotification(future);
		plugin.scheduleLocalNotification(past);
		// Removing every alarm leaves only the file for rescheduling to rebuild from.
		alarms.getScheduledAlarms().forEach(alarm -> activity.getSystemService(AlarmManager.class).cancel(alarm.operation));
		assertEquals(List.of(), alarm_times());
		
		LocalNotificationsPlugin.rescheduleLocalNotifications(activity);
		// Only the future entry is re-armed; past stays stored without an alarm.
		assertEquals(List.of(new LocalNotification(future).m_fire_date), alarm_times());
		
		// Lookup is by LocalNotification.hashCode; a hash with no stored entry gives null.
		LocalNotification found = LocalNotificationsPlugin.getNotificationFromFile(new LocalNotification(past).hashCode(), activity);
		assertEquals(new LocalNotification(past), found);
		assertNull(LocalNotificationsPlugin.getNotificationFromFile(12345, activity));
	}
	
	@Test
	public void rescheduling_works_while_no_unity_activity_exists() throws Exception
	{
		try (FileOutputStream file = activity.openFileOutput("notifications.dat", 0))
		{
			file.write(new JSONArray().put(future).toString().getBytes());
		}
		// With no Unity activity, only the passed application context is available to the
		// rescheduling.
		UnityPlayer.currentActivity = null;
		LocalNotificationsPlugin.rescheduleLocalNotifications(activity.getApplicationContext());
		assertEquals(List.of(new LocalNotification(future).m_fire_date), alarm_times());
	}
}
