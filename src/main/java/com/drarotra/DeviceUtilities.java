/*
 * Wraps Android platform calls for the rest of the program, reaching the system through the
 * activity returned by NativeUtilities. It covers storage paths and free space, display metrics,
 * device and advertising identifiers, runtime permissions, network type, recursive file copying
 * and launching a generic dialog activity. Lookups that can fail are caught and turned into an
 * empty string, null or zero, with a log line. Permission checks decide which identifier sources
 * are read. The only mutable state is the flag that makes the OpenUDID sync run once.
 */
package com.drarotra;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings.Secure;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;

import com.drarotra.nativeutilities.DialogGenericActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import junit.framework.Assert;

import net.openudid.android.OpenUDID;

/**
 *  DeviceUtilities.java
 *
 *  This class manages all direct interaction with underlying Android OS APIs and/or the device
 *  itself.
 */
public class DeviceUtilities
{
	/**
	 * Returned by get_current_network_type; Invalid covers both no active network and a network
	 * that is not connected.
	 */
	public static final String  NETWORK_TYPE_INVALID           = "Invalid";
	public static final String  NETWORK_TYPE_MOBILE            = "Mobile";
	public static final String  NETWORK_TYPE_NON_MOBILE        = "NonMobile";
	
	/**
	 * Set before the first OpenUDID sync, so later calls to get_vendor_id skip the sync and only
	 * read the stored ID.
	 */
	private static boolean s_open_udid_init = false;

	
	public static void simulate_back_button()
	{
		// Injects a back key press as a down event followed by an up event, and waits for their
		// delivery.
		new Instrumentation().sendKeyDownUpSync( KeyEvent.KEYCODE_BACK );
	}
	
	
	public static String get_internal_storage_path()
	{
		// Stays empty if the activity or its files directory cannot be obtained.
		String s = "";
		
		try
		{
			s = NativeUtilities.get_activity().getFilesDir().getAbsolutePath();
		}
		catch(Exception ex)
		{
			Logger.log(Logger.LOG_LEVEL.ERROR, "DeviceUtilities: Could not get internal storage path!");
		}
		
		return s;
	}
	
	
	public static String get_external_storage_path()
	{
		String s = "";
		
		try
		{
			// getExternalFilesDir returns null when shared storage is unavailable; the resulting
			// exception is caught and the empty string is returned.
			s = NativeUtilities.get_activity().getExternalFilesDir( null ).getAbsolutePath();
		}
		catch(Exception ex)
		{
			Logger.log(Logger.LOG_LEVEL.WARNING, "DeviceUtilities: Could not get external storage path");
		}
		
		return s;		
	}
	

	public static DisplayMetrics get_display_resolution()
	{
		return NativeUtilities.get_activity().getResources().getDisplayMetrics();
	}

	
	public static int convert_pixel_to_dip( int px )
	{
		// Treats the argument as a dp value and returns pixels: with density 2.0, an input of 10
		// gives 20. The cast truncates any fraction.
		return (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, px, get_display_resolution() );
	}
	
	
	public static String get_vendor_id()
	{
		if (!s_open_udid_init)
		{
			s_open_udid_init = true;
			OpenUDID.sync_context( NativeUtilities.get_activity() );
		}
		
		// Reads the ID only after the one-time sync with the activity context.
		return OpenUDID.get_open_udid_in_context();
	}
	
	public static String get_advertiser_id()
	{
		return GooglePlayServicesActivityListener.get_google_advertising_id();
	}
	
	public static boolean is_ad_tracking_enabled()
	{
		return GooglePlayServicesActivityListener.get_is_ad_tracking_enabled();
	}
	
	
	/**
	 * Abort the game due to a fatal assertion, raised on the UI thread.
	 */
	public static void fatal_assert( final String string )
	{
		NativeUtilities.get_activity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Assert.assertTrue(
					string != null ?
					string :
					"NativeUtilities: Assertion failed with an unknown error; null string passed to DeviceUtilities.fatal_assert",
					false
				);
			}
		});
	}
	
	public static void copy_internal_files_to_external_storage(String src_dir, String dest_dir)
	{
		if ( ! is_external_storage_writeable() )
		{
			Logger.log(Logger.LOG_LEVEL.WARNING, "DeviceUtilities: External storage not available for writing!");
			return;
		}
		
		Activity a = NativeUtilities.get_activity();

		// The source is resolved against the parent of the files directory, which is the app's
		// data directory. "databases" becomes "<data dir>/databases", and an empty value copies
		// the whole data directory.
		if (TextUtils.isEmpty(src_dir))
		{
			src_dir = "";
		}
		else
		{
			src_dir = "/" + src_dir;
		}
		
		if (TextUtils.isEmpty(dest_dir))
		{
			// With no destination name, the files land under an external "internal_copy" folder.
			dest_dir = "internal_copy";
		}
		
		File src = new File(a.getFilesDir().getParent() + src_dir);
		// getExternalFilesDir creates the named folder if needed and returns null when it cannot;
		// that case is checked below.
		File dst = a.getExternalFilesDir(dest_dir);

		if (!src.exists() || !src.isDirectory())
		{
			Logger.log(Logger.LOG_LEVEL.ERROR, "DeviceUtilities: Failed to get internal storage path: " + src.getAbsolutePath());
			return;
		}
		if (dst == null)
		{
			Logger.log(Logger.LOG_LEVEL.ERROR, "DeviceUtilities: Failed to get external storage path!");
			return;
		}
		
		copy_files(src, dst);
	}
	
	/**
	 * Copies recursively. Each directory is created with a single mkdir before its entries are
	 * visited, so its parent always exists already. A failure on one file logs and returns from
	 * that call only, so sibling entries are still copied.
	 */
	private static void copy_files(File src, File dst)
	{
		if (src == null || dst == null) return;
		

		if (!src.exists())
		{
			Logger.log(Logger.LOG_LEVEL.ERROR, "DeviceUtilities: copy_file: src does not exist: " + src.getAbsolutePath());
			return;
		}
		if (src.isDirectory())
		{
			if (!dst.exists() && !dst.mkdir())
			{
				Logger.log(Logger.LOG_LEVEL.ERROR, "DeviceUtilities: Failed to make directory: " + dst.getAbsolutePath());
				return;
			}
			
			for (String filename : src.list())
			{
				File new_src = new File(src, filename);
				File new_dst = new File(dst, filename);
				copy_files(new_src, new_dst);
			}
		}
		else
		{
			// Try-with-resources closes both streams even when the copy fails. FileOutputStream
			// truncates an existing destination file, so it is overwritten.
			try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst))
			{
				byte[] buf = new byte[4096];
				int len;

				// read returns -1 at end of stream, which ends the loop; each pass writes only the
				// len bytes actually read.
				while ((len = in.read(buf)) > 0)
				{
					out.write(buf, 0, len);
				}
			}
			catch (Exception ex)
			{
				Logger.log(Logger.LOG_LEVEL.ERROR, "DeviceUtilities: Failed to copy file: " + ex.getMessage());
				return;
			}
		}
	}
	
	/* Checks if external storage is available for read and write */
	public static boolean is_external_storage_writeable()
	{
		String state = Environment.getExternalStorageState();
		// Only the plain mounted state counts, so storage mounted read-only is reported as not
		// writable.
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	public static boolean is_permission_granted(String permission)
	{
		return is_permission_granted(NativeUtilities.get_activity(), permission);
	}
	
	public static boolean is_permission_granted(Context context, String permission)
	{
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}
	
	public static void check_and_request_permission(String permission)
	{
		// The request code comes from AndroidDangerousPermissions and is used in both branches.
		int request_code = AndroidDangerousPermissions.get_request_code(permission);
		if (is_permission_granted(permission))
		{
			Logger.log(Logger.LOG_LEVEL.DEBUG, 
					String.format("DeviceUtilities: check_and_request_permission: Permission '%s' already granted! Request code: %d", 
							permission, request_code)
					);
			
			// An already granted permission is answered immediately through send_message, passing
			// the request code as a string, without showing any system prompt.
			NativeUtilities.send_message("onRequestPermissionsResultGranted", String.valueOf(request_code));
		}
		else
		{
			Logger.log(Logger.LOG_LEVEL.DEBUG, 
					String.format("DeviceUtilities: check_and_request_permission: Requesting permission '%s', request code: %d",
							permission, request_code)
					);
			
			// Starts the system permission request; the outcome is not reported from this method.
			ActivityCompat.requestPermissions(NativeUtilities.get_activity(), new String[] { permission }, request_code);
		}
	}
	
	/**
	 * Retrieves the Android ID as a lowercase string
	 * 
	 * @param   context  Application/activity context
	 * @return  String   null is returned if no usable Android ID is available
	 */
	public static String get_android_id(Context context)
	{
		String android_id = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		if (android_id != null)
		{
			// Locale.ROOT keeps the lowercasing the same on every device locale, for example under
			// Turkish rules.
			android_id = android_id.toLowerCase(Locale.ROOT);
		}
		
		// IDs of 14 characters or fewer, or equal to the one listed value, are discarded, just
		// like a null ID.
		if (android_id == null || android_id.length() <= 14 || android_id.equals("9774d56d682e549c"))
		{
			// Bad Android ID - ignore me
			android_id = null;
		}
		
		return android_id;
	}
	
	public static String get_imei(Context context)
	{
		// TELEPHONY: Check if the permission is granted.
		if (!DeviceUtilities.is_permission_granted(context, Manifest.permission.READ_PHONE_STATE))
		{
			Logger.log(Logger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_imei: READ_PHONE_STATE permission denied!");
			return null;
		}
		
		try
		{
			TelephonyManager telephony_manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephony_manager.getDeviceId();
			
	
			// An IMEI starting with "000" is treated as unusable and replaced with null.
			if (imei == null || imei.substring(0, 3).equals("000"))
			{
				// Bad IMEI - ignore me.
				imei = null;
			}
			
			return imei;
		}
		catch(Exception ex)
		{
			Logger.log(Logger.LOG_LEVEL.WARNING, "DeviceUtilities: get_imei: Encountered exception: " + ex.getMessage());
			return null;
		}
	}
	
	public static String get_wifi_mac_address(Context context)
	{
		if (!DeviceUtilities.is_permission_granted(context, Manifest.permission.ACCESS_WIFI_STATE))
		{
			Logger.log(Logger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_wifi_mac_address: ACCESS_WIFI_STATE permission denied!");
			return null;
		}
		
		try
		{
			WifiManager wifi_manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifi_info = wifi_manager.getConnectionInfo();
			// Returns whatever the system reports for the current connection.
			return wifi_info.getMacAddress();
		}
		catch(Exception ex)
		{
			Logger.log(Logger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_wifi_mac_address: Encountered exception: " + ex.getMessage());
			return null;
		}
	}
	
	public static String get_bluetooth_mac_address(Context context)
	{
		if (!DeviceUtilities.is_permission_granted(context, Manifest.permission.BLUETOOTH))
		{
			Logger.log(Logger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_bluetooth_mac_address: BLUETOOTH permission denied!");
			return null;
		}
		
		try
		{
			// getDefaultAdapter returns null on devices without Bluetooth; the call below then
			// throws, and the catch turns that into null.
			BluetoothAdapter bluetooth_adapter = BluetoothAdapter.getDefaultAdapter();
			return bluetooth_adapter.getAddress();
		}
		catch(Exception ex)
		{
			Logger.log(Logger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_bluetooth_mac_address: Encountered exception: " + ex.getMessage());
			return null;
		}
	}
	
	/**
	 * Returns an MD5 hash of the device ID. The device ID will be derived from one of the following:
	 *  - IMEI: If the READ_PHONE_STATE permission is granted, use the IMEI.
	 *  - Android ID: If the permission is not granted and a suitable Android ID is
	 *                available, use that.
	 *  - Wi-fi MAC: If neither of the above yields an ID, use the Wi-fi MAC address.
	 * 
	 * If no ID can be found at all, a string of zeros is hashed instead.
	 */
	public static String system_info_device_unique_identifier()
	{
		Activity activity = NativeUtilities.get_activity();
		
		String device_id = null;
		
		// TELEPHONY: Check if the permission is granted, otherwise go for the Android ID instead.
		if (is_permission_granted(activity, Manifest.permission.READ_PHONE_STATE))
		{
			device_id = get_imei(activity);
		}
		else
		{
			device_id = get_android_id(activity);
		}
		
		if (device_id == null)
		{
			device_id = get_wifi_mac_address(activity);
		}
		
		// If everything else failed, fall back to all zeros.
		if (device_id == null)
		{
			// Every device with no usable identifier hashes this same string, so all such devices
			// share one result.
			device_id = "00000000000000000000000000000000";
		}
		
		device_id = NativeUtilities.md5_hash(device_id);
		
		return device_id;
	}
	public static long get_available_space_in_bytes(String destination_path)
	{
		long space = 0;
		try
		{
			StatFs stats = new StatFs(destination_path);
			// The cast to long happens before the multiply, which avoids int overflow: 1,000,000
			// blocks of 4096 bytes is 4,096,000,000, above the int maximum of 2,147,483,647.
			space = (long)stats.getAvailableBlocks() * stats.getBlockSize();
		}
		catch(Exception ex)
		{
			Logger.log(Logger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_available_space_in_bytes: " + 
					"Encountered exception making new StatFs: " + ex.getMessage());
		}
		
		return space;
	}
	
	public static boolean is_enough_space_available(String destination_path, long bytes_needed)
	{
		long available_space = get_available_space_in_bytes(destination_path);
		// The comparison is strict, so an exact fit returns false. Because a failed lookup reports
		// 0, any non-negative requirement also returns false in that case.
		return available_space > bytes_needed;
	}
	
	public static String get_current_network_type()
	{
		ConnectivityManager connectivity_manager =
				(ConnectivityManager)NativeUtilities.get_activity().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo current_network = connectivity_manager.getActiveNetworkInfo();
		String network_type = NETWORK_TYPE_INVALID;
		if (current_network == null)
		{
			network_type = NETWORK_TYPE_INVALID;
		}
		else if (!current_network.isConnected())
		{
			network_type = NETWORK_TYPE_INVALID;
		}
		else if ( current_network.getType() == ConnectivityManager.TYPE_MOBILE ||
				  current_network.getType() == ConnectivityManager.TYPE_MOBILE_DUN )
		{
			network_type = NETWORK_TYPE_MOBILE;
		}
		else
		{
			network_type = NETWORK_TYPE_NON_MOBILE;
		}
		
		return network_type;
	}
	
	public static void show_generic_dialog_activity(final int request_id, final String title, final String message,
			final String button_positive, final String button_negative)
	{
		Activity activity = NativeUtilities.get_activity();
		
		// Returns silently when there is no activity to launch from.
		if (activity == null)
			return;
		
		Intent intent = new Intent(activity, DialogGenericActivity.class);
		// The request id and the four texts travel to DialogGenericActivity as intent extras under
		// fixed keys, so the keys here must match the ones that activity reads.
		intent.putExtra("com.drarotra.extra.dialog_generic_activity.request_id", request_id);
		
		intent.putExtra("com.drarotra.extra.dialog_generic_activity.text_title"    , title          );
		intent.putExtra("com.drarotra.extra.dialog_generic_activity.text_message"  , message        );
		intent.putExtra("com.drarotra.extra.dialog_generic_activity.text_positive" , button_positive);
		intent.putExtra("com.drarotra.extra.dialog_generic_activity.text_negative" , button_negative);
		
		activity.startActivity(intent);
	}
}
