/*
 * Maps an Android permission name to an integer request code: its place, counted from 1, in a
 * fixed list of runtime permissions grouped by area, or 0 for any other name. DeviceUtilities uses
 * this code when it asks for a permission, and DraroTraActivity sends the same code back to Unity
 * with the answer.
 */
package com.drarotra;

import android.Manifest;

import java.util.Arrays;
import java.util.List;

/**
 * Android's dangerous (runtime) permissions. A permission's request code is its position in this
 * list counted from 1, so the code that Unity gets back names the permission it asked for.
 */
public class AndroidDangerousPermissions
{
	/**
	 * The order is the contract: CAMERA is third, so its code is 3, as DeviceUtilitiesTest
	 * expects, and inserting or moving an entry changes the codes Unity receives. Arrays.asList
	 * gives a fixed-size list, so entries cannot be added at run time.
	 */
	private static final List<String> s_permissions = Arrays.asList(
		// Calendar
		Manifest.permission.READ_CALENDAR,
		Manifest.permission.WRITE_CALENDAR,
		// Camera
		Manifest.permission.CAMERA,
		// Contacts
		Manifest.permission.READ_CONTACTS,
		Manifest.permission.WRITE_CONTACTS,
		Manifest.permission.GET_ACCOUNTS,
		// Location
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION,
		// Microphone
		Manifest.permission.RECORD_AUDIO,
		// Phone
		Manifest.permission.READ_PHONE_STATE,
		Manifest.permission.CALL_PHONE,
		Manifest.permission.READ_CALL_LOG,
		Manifest.permission.WRITE_CALL_LOG,
		Manifest.permission.ADD_VOICEMAIL,
		Manifest.permission.USE_SIP,
		Manifest.permission.PROCESS_OUTGOING_CALLS,
		// Sensors
		Manifest.permission.BODY_SENSORS,
		// SMS
		Manifest.permission.SEND_SMS,
		Manifest.permission.RECEIVE_SMS,
		Manifest.permission.READ_SMS,
		Manifest.permission.RECEIVE_WAP_PUSH,
		Manifest.permission.RECEIVE_MMS,
		// Storage
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	);
	
	/**
	 * @return the permission's position in the list counted from 1, or 0 when it is not a
	 *         dangerous permission.
	 */
	public static int get_request_code(String permission)
	{
		// indexOf gives -1 for a name that is not listed, so the result is 0; for example,
		// INTERNET gives 0 and CAMERA gives 2 + 1 = 3. A null name also gives 0.
		return s_permissions.indexOf(permission) + 1;
	}
}
