/*
 * Bridges Java code to the Unity player by reflection. It looks up the player class by name once
 * and caches it, then uses it to find and cache the UnitySendMessage method and the
 * currentActivity field. Messages go to a named game object, by default the callback manager
 * object. It also computes an MD5 hex digest of a string. Lookup failures are logged at error
 * level rather than thrown.
 */
package com.drarotra;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NativeUtilities {
	public static final String NATIVE_UTILITIES_CALLBACK_OBJECT = "NativeUtilitiesCallbackManager";
	private static final String PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer";

	private static Class<?> s_unity_player_class = null;
	private static Method s_send_message_method = null;
	private static Activity s_activity = null;

	/**
	 * Resolves UnitySendMessage only on the first call and caches it in s_send_message_method for
	 * later calls.
	 */
	public static void send_message(String gameObject, String method, String stringParameter) {
		if (s_send_message_method == null) {
			try {
				Class<?> player_class = NativeUtilities.get_player_class();
				s_send_message_method = player_class
						.getMethod("UnitySendMessage", String.class, String.class, String.class);
			} catch (Exception e) {
				Logger.log(Logger.LOG_LEVEL.ERROR,
						"Native Utilities: Error retrieving send message method: " + e.getMessage());
			}
		}
		Logger.log(Logger.LOG_LEVEL.VERBOSE,
				"Native Utilities: Sending message to \"" + gameObject + "\" : \"" + method + "\", with parameter: \"" +
						stringParameter + "\"");
		try {
			s_send_message_method.invoke(null, gameObject, method, stringParameter);
		} catch (Exception e) {
			Logger.log(Logger.LOG_LEVEL.ERROR, "Native Utilities: Error sending message: " + e.toString());
		}
	}

	/**
	 * Sends to NATIVE_UTILITIES_CALLBACK_OBJECT.
	 */
	public static void send_message(String method, String param) {
		NativeUtilities.send_message(NativeUtilities.NATIVE_UTILITIES_CALLBACK_OBJECT, method, param);
	}

	public static Activity get_activity() {
		// Once read, the activity stays cached, because nothing here resets s_activity.
		if (s_activity == null) {
			try {
				Class<?> player_class = NativeUtilities.get_player_class();
				Field activity_field = player_class.getField("currentActivity");
				// currentActivity is read as a static field, so the object passed to get is
				// ignored.
				s_activity = (Activity) activity_field.get(player_class);
			} catch (Exception e) {
				Logger.log(Logger.LOG_LEVEL.ERROR, "Native Utilities: Error getting currentActivity: " + e.getMessage());
			}
		}
		return s_activity;
	}

	/**
	 * Returns null if the class is not found; that result is not cached, so the next call tries
	 * again.
	 */
	private static Class<?> get_player_class() {
		if (s_unity_player_class == null) {
			try {
				s_unity_player_class = Class.forName(PLAYER_CLASS_NAME);
			} catch (ClassNotFoundException e) {
				Logger.log(Logger.LOG_LEVEL.ERROR, "Native Utilities: Error getting player class: " + e.getMessage());
			}
		}
		return s_unity_player_class;
	}
	
	/**
	 * Hashes the bytes of input in the platform default charset and returns lowercase hex, two
	 * characters per byte.
	 */
	public static String md5_hash(String input)
	{
		MessageDigest digest = null;
		
		try
		{
			digest = MessageDigest.getInstance("MD5");
		}
		catch(NoSuchAlgorithmException e)
		{
			// MD5 is expected to be available; nothing to recover here.
		}
		
		digest.update(input.getBytes());
		byte[] md5_data = digest.digest();
		
        String output = new String();

        for (int i = 0; i < md5_data.length; i++)
        {
          int b = md5_data[i] & 0xff;
          // Pads bytes below 0x10, so 0x0a becomes "0a" rather than "a".
          if (b <= 0xf) {
        	  output += "0";
          }
          output += Integer.toHexString(b);
       }
        
        return output;
	}
}
