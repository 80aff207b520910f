/*
 * Stand-in for the Facebook Android SDK 3.x: app event logging. What it is told is kept in
 * static lists for tests and runs to read.
 */
package com.facebook;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
	/** "activate" / "deactivate", one per activateApp / deactivateApp call. */
	public static final List<String> appStates = new ArrayList<>();
	/** One entry each per logEvent call, same index. */
	public static final List<String> eventNames = new ArrayList<>();
	public static final List<Bundle> eventParameters = new ArrayList<>();

	private AppEventsLogger() {
	}

	public static void activateApp(Context context) {
		appStates.add("activate");
	}

	public static void deactivateApp(Context context) {
		appStates.add("deactivate");
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	/**
	 * Only records the event; the real SDK's logEvent queues it for upload to Facebook.
	 */
	public void logEvent(String eventName, Bundle parameters) {
		eventNames.add(eventName);
		eventParameters.add(parameters);
	}
}
