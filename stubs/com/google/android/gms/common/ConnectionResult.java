/*
 * Stand-in for Google Play services' ConnectionResult (Play services are Google's service app and are not rebuilt
 * here): the status codes that GooglePlayServicesUtil answers with.
 */
package com.google.android.gms.common;

/**
 * Holds only four of Play services' status codes.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SERVICE_DISABLED = 3;
}
