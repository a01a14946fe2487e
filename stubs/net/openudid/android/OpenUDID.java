/*
 * Small working replacement for the OpenUDID library (an outside library that no registry serves): a random
 * 16-hex-digit ID, made the first time and kept in the context's SharedPreferences.
 */
package net.openudid.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class OpenUDID {
	private static final String PREFERENCES_NAME = "openudid_prefs";
	private static final String ID_KEY = "openudid";

	private static String s_open_udid = null;

	public static void sync_context(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String id = preferences.getString(ID_KEY, null);
		if (id == null) {
			id = String.format("%016x", new SecureRandom().nextLong());
			preferences.edit().putString(ID_KEY, id).commit();
		}
		s_open_udid = id;
	}

	public static String get_open_udid_in_context() {
		return s_open_udid;
	}
}
