package com.sdk.common;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GoogleTracker {
	private static final String TRACKING_ID = "UA-00000000-0"; // placeholder tracking id
	private static Tracker mTracker = null;

	public static synchronized Tracker getTracker(Context context) {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(context).newTracker(TRACKING_ID);
		}
		return mTracker;
	}
}
