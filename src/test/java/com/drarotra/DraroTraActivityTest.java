/*
 * Tests how the activity connects to Play services and to Unity. It covers where the advertiser id
 * comes from with and without the Play services package, the recovery dialog and a declined
 * install being remembered, and a permission answer reaching Unity with its request code. The
 * advertiser id is expected to appear some time after launch, so the tests poll for it.
 */
package com.drarotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DraroTraActivityTest
{
	private static String await_advertiser_id() throws InterruptedException
	{
		// Polls every 10 ms for at most 500 tries, about 5 s, and returns null if no id ever
		// appears.
		for (int tries = 0; tries < 500 && DeviceUtilities.get_advertiser_id() == null; tries++)
		{
			Thread.sleep(10);
		}
		return DeviceUtilities.get_advertiser_id();
	}
	
	@Test
	public void without_play_services_the_android_id_is_used_and_a_declined_install_is_remembered() throws Exception
	{
		// Set before launch, so the id is already in place when the activity looks for an
		// advertiser id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "0123456789abcdef");
		ActivityController<DraroTraActivity> controller = Host.launch();
		
		// Without Play services the Android id is used as the advertiser id, and ad tracking is
		// reported as off.
		assertEquals("0123456789abcdef", await_advertiser_id());
		assertFalse(DeviceUtilities.is_ad_tracking_enabled());
		assertFalse(GooglePlayServicesActivityListener.is_google_play_available());
		
		// A launch without Play services shows a recovery dialog; its positive button starts an
		// activity for result with REQUEST_CODE_RECOVER_PLAY_SERVICES.
		Dialog recovery = ShadowDialog.getLatestDialog();
		assertTrue(recovery.isShowing());
		((AlertDialog) recovery).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity activity = shadowOf(controller.get());
		ShadowActivity.IntentForResult store = activity.getNextStartedActivityForResult();
		assertEquals(GooglePlayServicesActivityListener.REQUEST_CODE_RECOVER_PLAY_SERVICES, store.requestCode);
		
		// The cancel reaches the listener through DraroTraActivity.onActivityResult and is stored
		// as a declined install.
		activity.receiveResult(store.intent, Activity.RESULT_CANCELED, null);
		assertTrue(GooglePlayServicesActivityListener.has_user_declined_install());
		controller.pause().resume();
		// Pausing and resuming do not show the dialog again, so the number of dialogs shown stays
		// at 1.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
	
	@Test
	public void with_play_services_their_advertising_id_is_used_and_no_dialog_shows() throws Exception
	{
		PackageInfo play_services = new PackageInfo();
		play_services.packageName = "com.google.android.gms";
		// Registering a package named com.google.android.gms is enough for Play services to count
		// as available in this sandbox.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(play_services);
		DraroTraActivity activity = Host.launch().get();
		
		String id = await_advertiser_id();
		// The id then comes from AdvertisingIdClient, and ad tracking is reported as on.
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), id);
		assertTrue(DeviceUtilities.is_ad_tracking_enabled());
		assertTrue(GooglePlayServicesActivityListener.is_google_play_available());
		assertEquals(0, ShadowDialog.getShownDialogs().size());
	}
	
	@Test
	public void a_requested_permission_answer_reaches_unity_with_its_code() throws Exception
	{
		DraroTraActivity activity = Host.launch().get();
		// CAMERA's code is 3, and the request made to the activity carries that code.
		int code = AndroidDangerousPermissions.get_request_code(Manifest.permission.CAMERA);
		
		DeviceUtilities.check_and_request_permission(Manifest.permission.CAMERA);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(code, request.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.CAMERA }, request.requestedPermissions);
		
		// Two answers for the same code, first granted and then denied; each reaches Unity in
		// order with the code as its parameter.
		activity.onRequestPermissionsResult(code, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		activity.onRequestPermissionsResult(code, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(Arrays.asList(
				"NativeUtilitiesCallbackManager.onRequestPermissionsResultGranted(" + code + ")",
				"NativeUtilitiesCallbackManager.onRequestPermissionsResultDenied(" + code + ")"), Host.unity_messages());
	}
}
