package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for GooglePlayServicesUtil: the stand-in services (analytics and the map of
 * com.google.android.gms.maps) are always there.
 */
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static String getOpenSourceSoftwareLicenseInfo(Context context) {
		return "Google Play services stand-in: a local replacement of the map and analytics, with no licences of its own.";
	}
}
