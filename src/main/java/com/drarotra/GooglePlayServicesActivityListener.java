package com.drarotra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.unity3d.player.UnityPlayer;

/**
 * Static lifecycle hooks that check whether Google Play Services are
 * available, remember whether the user declined installing them, and
 * load the Google Advertising ID.
 */
public class GooglePlayServicesActivityListener
{
	/**
	 * Boolean flag to determine if the Google Play Services are installed.
	 */
	private static boolean s_is_google_play_installed = false;
	
	/**
	 * Boolean flag to determine if the user has declined to install
	 * Google Play Services.
	 */
	private static boolean s_has_user_declined_install = false;
	
	private static boolean s_is_ad_tracking_enabled = false;
	private static String s_google_advertising_id = null;
	
	/**
	 * Request code to be used for the intent to install
	 * Google Play Services.
	 */
	public static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 648512;
	
	
	/**
	 * Starts the advertising ID lookup on a background thread, since AdvertisingIdClient blocks
	 * and may not be called on the main thread. Until the thread finishes,
	 * get_google_advertising_id returns null and get_is_ad_tracking_enabled returns false.
	 */
	public static void onCreate(Bundle savedInstanceState)
	{
		// Query the advertising ID off the main thread; fall back to the Android ID on failure.
		Thread google_ad_id_loader = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// UnityPlayer.currentActivity has to be set by the time this thread runs.
				Context context = UnityPlayer.currentActivity.getApplicationContext();
		
				try
				{
		    		AdvertisingIdClient.Info ad_info = AdvertisingIdClient.getAdvertisingIdInfo(context);
		    		s_google_advertising_id = ad_info.getId();
		    		// The flag is the inverse of the limit-ad-tracking setting; on the fallback
		    		// path it keeps its false value.
		    		s_is_ad_tracking_enabled = !ad_info.isLimitAdTrackingEnabled();
		    		Log.v("DraroTra", "Google Advertising ID set: " + s_google_advertising_id);
				}
				catch(Exception e)
				{
		    		e.printStackTrace();
		    		// On any failure the ID holds the Android ID instead, so callers cannot tell
		    		// which kind of ID they got.
		    		s_google_advertising_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		    		Log.v("DraroTra", "Google Advertising ID unable to be queried; falling back to Android ID: " + s_google_advertising_id);
				}
			}
		});
		google_ad_id_loader.start();
	}
	
	/**
	 * The check runs on every resume, so an install done while the game was paused is picked up
	 * here.
	 */
	public static void onResume()
	{
		process_google_play_availability();
	}
	
	public static void onPause()
	{
		
	}
	
	public static void onDestroy()
	{
		
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.v("DraroTra", "GooglePlayServicesActivityListener: Got activity result with code " + requestCode);
		// Results for any other request code are ignored.
		if(requestCode == REQUEST_CODE_RECOVER_PLAY_SERVICES)
		{
			if(resultCode == Activity.RESULT_CANCELED)
			{
				Log.v("DraroTra", "GooglePlayServicesActivityListener: Google Play Services installer was canceled; will not attempt to install it again.");
				// Never reset, so the install prompt is not offered again for the rest of the
				// process.
				s_has_user_declined_install = true;
			}
		}
	}
	
	public static void process_google_play_availability()
	{
		Log.v("DraroTra", "Processing Google Play availability for GooglePlayServices.");
		Activity activity = UnityPlayer.currentActivity;
		int error_code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity.getApplicationContext());
		if(error_code == ConnectionResult.SUCCESS)
		{
			Log.v("DraroTra", "Google Play was available for GooglePlayServices.");
			s_is_google_play_installed = true;
		}
		else
		{
			Log.w("DraroTra", "Google Play was unavailable. Trying to recover...");
			s_is_google_play_installed = false;
			// Recovery is only tried for user-recoverable errors, and only until the user has
			// canceled the installer once.
			if(GooglePlayServicesUtil.isUserRecoverableError(error_code) && !s_has_user_declined_install)
			{
				GooglePlayServicesUtil.getErrorDialog(error_code, activity, REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
			}
		}
	}
	
	public static boolean is_google_play_available()
	{
		return s_is_google_play_installed;
	}
	
	public static boolean has_user_declined_install()
	{
		return s_has_user_declined_install;
	}
	
	public static String get_google_advertising_id()
	{
		return s_google_advertising_id;
	}

	public static boolean get_is_ad_tracking_enabled()
	{
		return s_is_ad_tracking_enabled;
	}
}
