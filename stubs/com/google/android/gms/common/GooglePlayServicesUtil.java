/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (Play services are Google's service app and are not
 * rebuilt here). Play services count as available when the PackageManager has the package com.google.android.gms;
 * the recovery dialog's one button opens that package's store page for a result.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class GooglePlayServicesUtil {
	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	/**
	 * Only package presence is checked, so this stub never answers SERVICE_VERSION_UPDATE_REQUIRED
	 * or SERVICE_DISABLED, which Play services also report.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING
				|| errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED;
	}

	/**
	 * Always builds a dialog, even for SUCCESS, where Play services give null.
	 */
	public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("This app needs Google Play services (error " + errorCode + ").")
				.setPositiveButton("Get Google Play services", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri store_page = Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE);
						activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, store_page), requestCode);
					}
				})
				.create();
	}
}
