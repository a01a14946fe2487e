/*
 * Extends Unity's player activity so that every lifecycle step and every activity result is also
 * passed on to GooglePlayServicesActivityListener. It also turns a permission answer into a single
 * Unity message that carries the request code. Each override calls super first, so Unity's own
 * handling runs before the listener's.
 */
package com.drarotra;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: Unity's activity, joined to the Google Play services hooks, and handing
 * permission results on to Unity.
 */
public class DraroTraActivity extends UnityPlayerActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		GooglePlayServicesActivityListener.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		GooglePlayServicesActivityListener.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		GooglePlayServicesActivityListener.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		GooglePlayServicesActivityListener.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every result on, so the listener sees the result of the Play services recovery
		// activity; DraroTraActivityTest expects a cancel there to be stored as a declined
		// install.
		GooglePlayServicesActivityListener.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// An empty result means the request was interrupted, which counts as denied.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults)
		{
			// One denial makes the whole request denied; for example, {GRANTED, DENIED} sends
			// onRequestPermissionsResultDenied.
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		// Unity gets only the request code, a permission's position from
		// AndroidDangerousPermissions, and not the permission names.
		NativeUtilities.send_message(granted ? "onRequestPermissionsResultGranted" : "onRequestPermissionsResultDenied",
				String.valueOf(requestCode));
	}
}
