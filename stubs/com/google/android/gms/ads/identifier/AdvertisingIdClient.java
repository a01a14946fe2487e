/*
 * Stand-in for Google Play services' AdvertisingIdClient (Play services and their ad ID are Google's and are not
 * rebuilt here). Without Play services it throws IOException; with them it answers one random ID, made once and kept
 * in the app's SharedPreferences, with ad tracking not limited.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	private static final String PREFERENCES_NAME = "com.google.android.gms.ads.identifier";
	private static final String ID_KEY = "advertising_id";

	public static final class Info {
		private final String m_id;
		private final boolean m_limit_ad_tracking_enabled;

		public Info(String id, boolean limitAdTrackingEnabled) {
			m_id = id;
			m_limit_ad_tracking_enabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return m_id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return m_limit_ad_tracking_enabled;
		}
	}

	/**
	 * Unlike Play services, this stub makes no main-thread check (the real call throws
	 * IllegalStateException there) and always reports ad tracking as not limited.
	 */
	public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException {
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
			throw new IOException("Google Play services are not installed");
		}
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String id = preferences.getString(ID_KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString(ID_KEY, id).commit();
		}
		return new Info(id, false);
	}
}
