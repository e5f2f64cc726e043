package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Play services analytics (a tracking service that is not rebuilt here):
 * hands out trackers that keep the hits they are sent.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
