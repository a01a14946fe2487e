/*
 * Keeps scheduled notifications as a JSON array in a private app file and sets or cancels
 * AlarmManager broadcasts to NotificationAlarmReceiver to match it. The context, activity and
 * alarm manager are found lazily through reflection on the Unity player's static currentActivity
 * field, which instance() looks up, so instance() must run before any method that reaches
 * getContext() instead of taking a Context. Scheduling records the notification in the file, then
 * sets a one-shot RTC_WAKEUP alarm whose request code and "hashCode" extra are both the
 * notification's hash code. Cancelling rebuilds the same PendingIntent, cancels it and removes the
 * file entry. Every failure is logged and swallowed.
 */
package com.drarotra.localnotifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LocalNotificationsPlugin {
	private static final String TAG = "DraroTra";

	/**
	 * Each array element is read back with getString and parsed by the LocalNotification
	 * constructor; every method reads the whole file into one string first.
	 */
	private static final String	STORAGE_FILE_NAME = "notifications.dat";
	
	private static Activity s_activity = null;	// com.unity3d.player.UnityPlayer.currentActivity
	/**
	 * These caches are filled on first successful use and never reset; while a lookup fails they
	 * stay null, so the next call tries again.
	 */
	private static AlarmManager s_alarm_manager = null;
	private static Context s_context = null;
	
	private static LocalNotificationsPlugin s_instance = null;
	/**
	 * Filled only by instance(); if the Unity player class or field is absent they stay null and
	 * getActivity() always returns null.
	 */
	private static Class<?> s_unity_player_class = null;
	private static Field s_unity_player_activity_field = null;
	
	public static LocalNotificationsPlugin instance() {
		if(s_instance==null) {	
			try {
				s_unity_player_class = Class.forName("com.unity3d.player.UnityPlayer");
				s_unity_player_activity_field = s_unity_player_class.getField("currentActivity");
			}
			catch(ClassNotFoundException e) {
				Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
			}
			catch(NoSuchFieldException e) {
				Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
			}
			catch(Exception e) {
				Log.i(TAG, "unknown exception occurred locating getActivity(): " + e.getMessage());
			}
			// The singleton is created even when the reflection lookup failed, so later instance()
			// calls do not retry it.
			s_instance = new LocalNotificationsPlugin();
		}
		return s_instance;		
	}
	 
	private static Activity getActivity() {
		if(s_activity==null && s_unity_player_activity_field != null) {
			try {
				// currentActivity is static, so Field.get ignores the object argument.
				s_activity = (Activity)s_unity_player_activity_field.get(s_unity_player_class);
			} catch(Exception e) {
				Log.i(TAG, "error getting currentActivity: " + e.getMessage());	 
			}
		}
		
		return s_activity;
	}
	
	/**
	 * The alarm service is taken from the activity-derived context.
	 */
	private static AlarmManager getAlarmManager() {
		if(s_alarm_manager == null) {
			try {
				// If getContext() returns null, the NullPointerException is caught here and null
				// is returned.
				s_alarm_manager = (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);
			} catch(Exception e) {
				Log.i(TAG, "error getting alarmManager: " + e.getMessage());	
			}
		}
		return s_alarm_manager;
	}
	
	private static Context getContext() {
		if(s_context == null) {
			try {
				// The application context is cached rather than the activity, so it stays usable
				// for the life of the process.
				s_context = getActivity().getApplicationContext();
			} catch(Exception e) {
				Log.i(TAG, "error getting applicationContext: " + e.getMessage());	
			}
		}
		return s_context;
	}
	
	/**
	 * Reads the stored list, appends the notification unless an equal one (by
	 * LocalNotification.equals) is already there, and rewrites the whole file. A missing file
	 * leaves the list empty, so the first call writes a one-element array.
	 */
	public static void addNotificationToFile(LocalNotification notification) {
		String string_buffer = new String();
		LinkedList<LocalNotification> notification_list = new LinkedList<LocalNotification>();
		JSONArray json_array = null;
		
		try {
			FileInputStream fis = getContext().openFileInput(STORAGE_FILE_NAME);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			
			String line;
			while((line = reader.readLine()) != null) {
				string_buffer += line;
			}
			
			reader.close();
			fis.close();
			
			json_array = new JSONArray();
			// An empty file gives an empty array instead of a tokenizer error.
			if(string_buffer.length() > 0) {
				// A top-level value that is not an array throws ClassCastException, caught below;
				// a parse error part way keeps only the entries read before it.
				json_array = (JSONArray) new JSONTokener(string_buffer).nextValue();
			}
			
			for(int i = 0; i < json_array.length(); ++i) {
				notification_list.add(new LocalNotification(json_array.getString(i)));
			}
		} catch(FileNotFoundException e) {
			Log.i(TAG, "notifications.dat not found: " + e.getMessage());
		} catch(Exception e) {
			Log.i(TAG, "error adding notification to file: " + e.getMessage());
		}
		
		try {
			// For a duplicate the file is left untouched.
			if(!notification_list.contains(notification)) {
				notification_list.add(notification);
				
				json_array = new JSONArray();			
				for(int i = 0; i < notification_list.size(); ++i) {
					json_array.put(notification_list.get(i).toJson());
				}
				
				// MODE_PRIVATE truncates, so the file holds exactly the rebuilt array.
				FileOutputStream fos = getContext().openFileOutput(STORAGE_FILE_NAME, Context.MODE_PRIVATE);
				fos.write(json_array.toString().getBytes());
				fos.close();
			}
		} catch(Exception e) {
			Log.i(TAG, "error adding notification to file: " + e.getMessage());
		}
	}
	
	/**
	 * Scans in order and returns the first entry whose hashCode equals the value carried in the
	 * alarm intent's "hashCode" extra. Takes a Context so it works without the Unity activity;
	 * returns null on no match, missing file or any error.
	 */
	public static LocalNotification getNotificationFromFile(int hashCode, Context context) {
		try {
			String string_buffer = new String();
			JSONArray json_array = new JSONArray();
			
			FileInputStream fis = context.openFileInput(STORAGE_FILE_NAME);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			
			String line;
			while((line = reader.readLine()) != null) {
				string_buffer += line;
			}
			
			reader.close();
			fis.close();
			
			if(string_buffer.length() > 0) {
				json_array = (JSONArray) new JSONTokener(string_buffer).nextValue();
			}
			
			for(int i = 0; i < json_array.length(); ++i) {
				LocalNotification notification = new LocalNotification(json_array.getString(i));
				if(notification.hashCode()==hashCode) {
					return notification;
				}
			}
		} catch(FileNotFoundException e) {
			Log.i(TAG, "notifications.dat not found: " + e.getMessage());	
		} catch(Exception e) {
			Log.i(TAG, "error getting notification from file:  " + e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * Keeps every entry not equal to the argument, so all equal entries go at once. With no file
	 * nothing is written.
	 */
	public static void removeNotificationFromFile(LocalNotification notification) {
		String string_buffer = new String();
		LinkedList<LocalNotification> notification_list = new LinkedList<LocalNotification>();
		JSONArray json_array = null;
		
		try {
			FileInputStream fis = getContext().openFileInput(STORAGE_FILE_NAME);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			
			String line;
			while((line = reader.readLine()) != null) {
				string_buffer += line;
			}
			
			reader.close();
			fis.close();
			
			json_array = new JSONArray();
			if(string_buffer.length() > 0) {
				json_array = (JSONArray) new JSONTokener(string_buffer).nextValue();
			}
			
			for(int i = 0; i < json_array.length(); ++i) {
				LocalNotification localNotification = new LocalNotification(json_array.getString(i));
				if(!localNotification.equals(notification)) {
					notification_list.add(new LocalNotification(json_array.getString(i)));
				}
			}
			
			json_array = new JSONArray();			
			for(int i = 0; i < notification_list.size(); ++i) {
				// The entry's JSON text must parse as an object; otherwise the exception skips the
				// rewrite and the file keeps its old contents.
				json_array.put(new JSONObject(notification_list.get(i).toJson()));
			}
			
			FileOutputStream fos = getContext().openFileOutput(STORAGE_FILE_NAME, Context.MODE_PRIVATE);
			fos.write(json_array.toString().getBytes());
			fos.close();
		} catch(FileNotFoundException e) {
			Log.i(TAG, "notifications.dat not found: " + e.getMessage());	
		} catch(Exception e) {
			Log.i(TAG, "error removing notification from file: " + e.getMessage());
		}
	}
	
	/**
	 * Iterates the array read at the start, so the file rewrites done by each
	 * cancelLocalNotification call do not disturb the loop; n entries mean n reads and writes of
	 * the file.
	 */
	public void cancelAllLocalNotifications() {
		String string_buffer = new String();
		JSONArray json_array = new JSONArray();
		
		try {
			FileInputStream fis = getContext().openFileInput(STORAGE_FILE_NAME);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			
			String line;
			while((line = reader.readLine()) != null) {
				string_buffer += line;
			}
			
			reader.close();
			fis.close();
			
			if(string_buffer.length() > 0) {
				json_array = (JSONArray) new JSONTokener(string_buffer).nextValue();
			}
			
			for(int i = 0; i < json_array.length(); ++i) {
				cancelLocalNotification(json_array.getString(i));
			}
		} catch(FileNotFoundException e) {
			Log.i(TAG, "notifications.dat not found: " + e.getMessage());	
		} catch(Exception e) {
			Log.i(TAG, "error canceling all notifications: " + e.getMessage());
		}
    }
	
	public void cancelLocalNotification(String notificationJson) {
		try {
			LocalNotification notification = new LocalNotification(notificationJson);
			
			Context context = getContext();
			
			// PendingIntent matching ignores extras, so this intent must only target the same
			// receiver class and use the same request code as at scheduling.
			Intent notificationIntent = new Intent(context, NotificationAlarmReceiver.class);
			notificationIntent.putExtra("hashCode", notification.hashCode());
			
			// request code must match the one used when scheduling
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notification.hashCode(), notificationIntent, PendingIntent.FLAG_ONE_SHOT);		
			AlarmManager alarmManager = getAlarmManager();
			// A null alarm manager throws here, is caught, and the file entry is then left in
			// place.
			alarmManager.cancel(pendingIntent);
	        
			removeNotificationFromFile(notification);
		} catch(Exception e) {
			Log.i(TAG, "error canceling notification: " + e.getMessage());
		}
    }
    
	/**
	 * Removes every notification the app shows, then drops file entries whose fire time has
	 * passed; future entries stay stored and armed. The notification manager call sits outside the
	 * try, so a null context throws to the caller.
	 */
	public void clearLocalNotifications() {
		NotificationManager notifManager= (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.cancelAll();
        
        String string_buffer = new String();
        JSONArray json_array = new JSONArray();
		
		try {
			FileInputStream fis = getContext().openFileInput(STORAGE_FILE_NAME);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			
			String line;
			while((line = reader.readLine()) != null) {
				string_buffer += line;
			}
			
			reader.close();
			fis.close();
			
			if(string_buffer.length() > 0) {
				json_array = (JSONArray) new JSONTokener(string_buffer).nextValue();
			}
			
			for(int i = 0; i < json_array.length(); ++i) {
				LocalNotification notification = new LocalNotification(json_array.getString(i));
				// m_fire_date is compared with epoch milliseconds, the same base RTC_WAKEUP uses;
				// an entry due 1000 ms before now is removed, one due 1000 ms after is kept.
				if(notification.m_fire_date < System.currentTimeMillis()) {
					removeNotificationFromFile(notification);
				}
			}
		} catch(FileNotFoundException e) {
			Log.i(TAG, "notifications.dat not found: " + e.getMessage());	
		} catch(Exception e) {
			Log.i(TAG, "error clearing notifications: " + e.getMessage());
		} 
    }	
	
	/**
	 * Returns the JSON text of stored entries whose fire time has passed, without removing them;
	 * missing file or error gives whatever was collected so far, possibly an empty array.
	 */
	public String[] getAllRecievedLocalNotifications() {
		LinkedList<LocalNotification> notificationList = new LinkedList<LocalNotification>();
		
		try {
			Context context = getContext();
			String string_buffer = new String();
			JSONArray json_array = new JSONArray();
			
			FileInputStream fis = context.openFileInput(STORAGE_FILE_NAME);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			
			String line;
			while((line = reader.readLine()) != null) {
				string_buffer += line;
			}
			
			reader.close();
			fis.close();
			
			if(string_buffer.length() > 0) {
				json_array = (JSONArray) new JSONTokener(string_buffer).nextValue();
			}
			
			for(int i = 0; i < json_array.length(); ++i) {
				LocalNotification notification = new LocalNotification(json_array.getString(i));
				if(notification.m_fire_date < System.currentTimeMillis()) {
					notificationList.add(notification);
				}
			}
		} catch(FileNotFoundException e) {
			Log.i(TAG, "notifications.dat not found: " + e.getMessage());	
		} catch(Exception e) {
			Log.i(TAG, "error getting all notifications from file:  " + e.getMessage());
		}
						
		String[] notificationArray = new String[notificationList.size()];
		for(int i = 0; i < notificationList.size(); ++i) {
			notificationArray[i] = notificationList.get(i).toJson();
		}
        
        return notificationArray;
	}
	
	/**
	 * Re-arms an alarm for each stored entry still in the future using only the passed Context;
	 * past entries are skipped and kept in the file. The same receiver and request code make set()
	 * replace any matching alarm instead of adding a second one, and unlike scheduling no
	 * "contextClassName" extra is added.
	 */
	public static void rescheduleLocalNotifications(Context context) {
		try {
			String string_buffer = new String();
			JSONArray json_array = new JSONArray();
			
			FileInputStream fis = context.openFileInput(STORAGE_FILE_NAME);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			
			String line;
			while((line = reader.readLine()) != null) {
				string_buffer += line;
			}
			
			reader.close();
			fis.close();
			
			if(string_buffer.length() > 0) {
				json_array = (JSONArray) new JSONTokener(string_buffer).nextValue();
			}
			
			for(int i = 0; i < json_array.length(); ++i) {
				LocalNotification notification = new LocalNotification(json_array.getString(i));
				if(notification.m_fire_date > System.currentTimeMillis()) {
					Intent notificationIntent = new Intent(context, NotificationAlarmReceiver.class);
					notificationIntent.putExtra("hashCode", notification.hashCode());
					
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notification.hashCode(), notificationIntent, PendingIntent.FLAG_ONE_SHOT);
					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					alarmManager.set(AlarmManager.RTC_WAKEUP, notification.m_fire_date, pendingIntent);
				}
			}
		} catch(FileNotFoundException e) {
			Log.i(TAG, "notifications.dat not found: " + e.getMessage());	
		} catch(Exception e) {
			Log.i(TAG, "error rescheduling notifications: " + e.getMessage());
		}
	}
	
	/**
	 * Writes the file first, so if the activity or alarm manager is null the exception is caught
	 * after the entry is already stored, and no alarm is set.
	 */
	public void scheduleLocalNotification(String notificationJson) {
		try {
			LocalNotification notification = new LocalNotification(notificationJson);
			addNotificationToFile(notification);

			Context context = getContext();
			Intent notificationIntent = new Intent(context, NotificationAlarmReceiver.class);
			notificationIntent.putExtra("hashCode", notification.hashCode());
			// Carries the Unity activity's class name to the receiver.
			notificationIntent.putExtra("contextClassName", getActivity().getClass().getName());

			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notification.hashCode(), notificationIntent, PendingIntent.FLAG_ONE_SHOT);
			AlarmManager alarmManager = getAlarmManager();
			alarmManager.set(AlarmManager.RTC_WAKEUP, notification.m_fire_date, pendingIntent);
		} catch(Exception e) {
			Log.i(TAG, "error scheduling notification: " + e.getMessage());
		}
	}    	
}
