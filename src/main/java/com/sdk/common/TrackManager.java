package com.sdk.common;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.analytics.HitBuilders;

public class TrackManager {
	private static Context mContext = null;
	private static UiLifecycleHelper mFBHelper = null;

	public static void init(Context context) {
		mContext = context;
	}

	public static void setFBHelper(UiLifecycleHelper helper) {
		mFBHelper = helper;
	}

	public static void onDestroy() {
		mContext = null;
		mFBHelper = null;
	}

	// trackers: comma list of "GL" (Google Analytics event) and "FB" (Facebook app event)
	public static void send(String trackers, String category, String action, String label) {
		for (String tracker : trackers.split(",")) {
			if ("GL".equals(tracker)) {
				GoogleTracker.getTracker(mContext).send(new HitBuilders.EventBuilder()
						.setCategory(category).setAction(action).setLabel(label).build());
			} else if ("FB".equals(tracker)) {
				Bundle parameters = new Bundle();
				parameters.putString("action", action);
				parameters.putString("label", label);
				AppEventsLogger.newLogger(mContext).logEvent(category, parameters);
			}
		}
	}
}
