/*
 * Stand-in for Google Play services analytics' GoogleAnalytics (not part of this project): makes trackers.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static final GoogleAnalytics instance = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
