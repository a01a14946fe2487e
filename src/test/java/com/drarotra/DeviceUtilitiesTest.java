/*
 * Robolectric tests of the static calls that Unity makes on DeviceUtilities, each run against a
 * fresh DraroTraActivity from Host.launch with external storage mounted. Device state is set up
 * through Robolectric shadows: storage state, secure settings, granted permissions, telephony,
 * StatFs and connectivity. Most helpers are expected to find the running activity on their own,
 * while the id getters take it as an argument. Messages meant for Unity are read back from the log
 * through Host.unity_messages.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.drarotra.nativeutilities.DialogGenericActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import junit.framework.AssertionFailedError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilitiesTest
{
	private DraroTraActivity activity;
	
	@Before
	public void launch() throws Exception
	{
		// A new activity for every test; Host.launch also clears the static fields of
		// DeviceUtilities and the other plugins.
		activity = Host.launch().get();
		// Mounted by default, so the writable check and the copies succeed unless a test unmounts
		// the storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}
	
	private void set_android_id(String id)
	{
		// Writes ANDROID_ID into Robolectric's secure settings, where the activity's content
		// resolver finds it.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}
	
	@Test
	public void storage_paths_follow_the_activity_and_the_storage_state()
	{
		// Both paths come from the activity: its files directory and the root of its external
		// files directory.
		assertEquals(activity.getFilesDir().getAbsolutePath(), DeviceUtilities.get_internal_storage_path());
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), DeviceUtilities.get_external_storage_path());
		assertTrue(DeviceUtilities.is_external_storage_writeable());
		// Unmounting the storage turns the answer to false.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertFalse(DeviceUtilities.is_external_storage_writeable());
	}
	
	@Test
	@Config(qualifiers = "xhdpi")
	public void display_metrics_and_dips()
	{
		assertEquals(activity.getResources().getDisplayMetrics(), DeviceUtilities.get_display_resolution());
		// The density at xhdpi is 2.0, and 50 is expected to give 100, that is 50 × 2.
		assertEquals(100, DeviceUtilities.convert_pixel_to_dip(50));
	}
	
	@Test
	public void vendor_id_is_made_once()
	{
		String id = DeviceUtilities.get_vendor_id();
		// Sixteen characters long, and a second call returns the same text, so the id is kept once
		// it has been made.
		assertEquals(16, id.length());
		assertEquals(id, DeviceUtilities.get_vendor_id());
	}
	
	@Test
	public void fatal_assert_fails_on_the_ui_thread()
	{
		// Called on the test's thread, which Robolectric runs as the main thread, it throws
		// JUnit's AssertionFailedError carrying the given text.
		assertEquals("boom", assertThrows(AssertionFailedError.class, () -> DeviceUtilities.fatal_assert("boom")).getMessage());
		// A null message is expected to throw as well, with text that contains "null string".
		assertTrue(assertThrows(AssertionFailedError.class, () -> DeviceUtilities.fatal_assert(null)).getMessage()
				.contains("null string"));
	}
	
	@Test
	public void internal_files_are_copied_to_external_storage() throws Exception
	{
		// The app's data directory, which is the parent of files/; the copy's first argument names
		// a folder inside it.
		File data = activity.getFilesDir().getParentFile();
		new File(data, "databases/sub").mkdirs();
		Files.write(new File(data, "databases/a.db").toPath(), "a".getBytes());
		Files.write(new File(data, "databases/sub/b.txt").toPath(), "b".getBytes());
		
		// Copies data/databases with its subfolders into the external files folder "backup", so
		// a.db ends up at backup/a.db and sub/b.txt at backup/sub/b.txt.
		DeviceUtilities.copy_internal_files_to_external_storage("databases", "backup");
		File backup = activity.getExternalFilesDir("backup");
		assertEquals("a", new String(Files.readAllBytes(new File(backup, "a.db").toPath())));
		assertEquals("b", new String(Files.readAllBytes(new File(backup, "sub/b.txt").toPath())));
		
		// An empty target name falls back to the folder internal_copy.
		DeviceUtilities.copy_internal_files_to_external_storage("databases", "");
		assertTrue(new File(activity.getExternalFilesDir("internal_copy"), "sub/b.txt").exists());
		
		// A source folder that does not exist copies nothing; getExternalFilesDir creates the
		// target folder itself, so its listing is empty rather than null.
		DeviceUtilities.copy_internal_files_to_external_storage("missing", "none");
		assertEquals(0, activity.getExternalFilesDir("none").list().length);
		
		// With storage unmounted nothing is written, not even the target folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		DeviceUtilities.copy_internal_files_to_external_storage("databases", "unmounted");
		assertFalse(new File(activity.getExternalFilesDir(null), "unmounted").exists());
	}
	
	@Test
	public void permissions_are_checked_and_a_granted_one_is_answered_at_once()
	{
		// Robolectric grants no permission by default, so CAMERA starts out denied.
		assertFalse(DeviceUtilities.is_permission_granted(Manifest.permission.CAMERA));
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertTrue(DeviceUtilities.is_permission_granted(Manifest.permission.CAMERA));
		
		DeviceUtilities.check_and_request_permission(Manifest.permission.CAMERA);
		// A permission that is already granted is not requested again: no request reaches the
		// activity, and Unity gets the granted message at once with CAMERA's code 3.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertEquals(Collections.singletonList("NativeUtilitiesCallbackManager.onRequestPermissionsResultGranted(3)"),
				Host.unity_messages());
		// A permission outside the dangerous list gets code 0.
		assertEquals(0, AndroidDangerousPermissions.get_request_code(Manifest.permission.INTERNET));
	}
	
	@Test
	public void android_id_rules()
	{
		set_android_id("0123456789ABCDEF");
		// A 16-character id comes back in lowercase.
		assertEquals("0123456789abcdef", DeviceUtilities.get_android_id(activity));
		// The unique identifier is the MD5 of that lowercased id.
		assertEquals(NativeUtilities.md5_hash("0123456789abcdef"), DeviceUtilities.system_info_device_unique_identifier());
		// A shorter id, 14 characters here, comes back null.
		set_android_id("0123456789abcd");
		assertNull(DeviceUtilities.get_android_id(activity));
		// This particular 16-character value is also rejected, and the unique identifier then
		// falls back to the MD5 of the fixed string given below.
		set_android_id("9774D56D682E549C");
		assertNull(DeviceUtilities.get_android_id(activity));
		assertEquals(NativeUtilities.md5_hash("00000000000000000000000000000000"),
				DeviceUtilities.system_info_device_unique_identifier());
	}
	
	@Test
	public void hardware_ids_need_their_permissions()
	{
		// With no permission granted, all three hardware ids come back null.
		assertNull(DeviceUtilities.get_imei(activity));
		assertNull(DeviceUtilities.get_wifi_mac_address(activity));
		assertNull(DeviceUtilities.get_bluetooth_mac_address(activity));
		
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("000123456789012");
		// Even with READ_PHONE_STATE granted, the device id 000123456789012 still comes back null,
		// while 350123456789012 below is returned unchanged, so a set id alone is not enough.
		assertNull(DeviceUtilities.get_imei(activity));
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("350123456789012");
		assertEquals("350123456789012", DeviceUtilities.get_imei(activity));
	}
	
	@Test
	public void available_space_is_blocks_times_block_size()
	{
		String path = activity.getFilesDir().getAbsolutePath();
		// Registers 600000 blocks in total, with 524289 free and 524289 available. The shadow's
		// block size is 4096, so 524289 × 4096 = 2147487744 bytes are available; this is more than
		// Integer.MAX_VALUE, so the product must be computed as a long.
		ShadowStatFs.registerStats(path, 600000, 524289, 524289);
		long available = 524289L * 4096;
		assertEquals(available, DeviceUtilities.get_available_space_in_bytes(path));
		// Enough space means strictly more than the amount asked for: asking for exactly the
		// available amount gives false, and one byte less gives true.
		assertFalse(DeviceUtilities.is_enough_space_available(path, available));
		assertTrue(DeviceUtilities.is_enough_space_available(path, available - 1));
	}
	
	@Test
	public void network_types()
	{
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// With no active network the type is NETWORK_TYPE_INVALID.
		assertEquals(DeviceUtilities.NETWORK_TYPE_INVALID, DeviceUtilities.get_current_network_type());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// A WiFi network that is not connected also counts as invalid.
		assertEquals(DeviceUtilities.NETWORK_TYPE_INVALID, DeviceUtilities.get_current_network_type());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// A connected mobile network gives MOBILE, and a connected WiFi network below gives
		// NON_MOBILE.
		assertEquals(DeviceUtilities.NETWORK_TYPE_MOBILE, DeviceUtilities.get_current_network_type());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(DeviceUtilities.NETWORK_TYPE_NON_MOBILE, DeviceUtilities.get_current_network_type());
	}
	
	@Test
	public void back_button_off_the_main_thread_returns() throws Exception
	{
		// Robolectric's input stub does not deliver injected keys to the window, so only the
		// return without an error is checked.
		Throwable[] failure = new Throwable[1];
		// Makes the call from a plain thread rather than the main thread.
		Thread caller = new Thread(() -> {
			try
			{
				DeviceUtilities.simulate_back_button();
			}
			catch (Throwable t)
			{
				failure[0] = t;
			}
		});
		caller.start();
		// Waits at most 10 s; a call that blocks leaves the thread alive and fails the next
		// assertion.
		caller.join(10000);
		assertFalse(caller.isAlive());
		// Any throwable from the call is kept in failure[0], and there must be none.
		assertNull(failure[0]);
	}
	
	@Test
	public void generic_dialog_shows_and_answers_unity()
	{
		// Asks for dialog request 7; the helper is expected to start DialogGenericActivity rather
		// than show a dialog itself.
		DeviceUtilities.show_generic_dialog_activity(7, "Title", "Message", "Yes", "No");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DialogGenericActivity.class.getName(), intent.getComponent().getClassName());
		
		for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE })
		{
			// Each round builds a new dialog activity from the same intent, whose extras carry the
			// texts and the request id.
			DialogGenericActivity dialog_activity = Robolectric.buildActivity(DialogGenericActivity.class, intent).setup().get();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Title", shadowOf(dialog).getTitle());
			assertEquals("Message", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
			assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
			assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
			dialog.getButton(button).performClick();
			// AlertDialog delivers a button click through a handler message, so the main looper
			// must run before the listener has sent its message and finished the activity.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(dialog_activity.isFinishing());
		}
		// One message per round, in click order, each carrying the id 7.
		assertEquals(Arrays.asList("NativeUtilitiesCallbackManager.onDialogGenericActivityPositive(7)",
				"NativeUtilitiesCallbackManager.onDialogGenericActivityNegative(7)"), Host.unity_messages());
	}
}
