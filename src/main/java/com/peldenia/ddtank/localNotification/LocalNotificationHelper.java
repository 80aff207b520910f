/*
 * Keeps the current activity and a foreground flag in static fields. startLocalNotifications sets
 * a one-shot wake-up alarm a day ahead that broadcasts to the receiver, and the receiver checks
 * the flag.
 */
package com.peldenia.ddtank.localNotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the come-back reminder when the game closes; LocalNotificationReceiver posts it if the
 * game is not in front when it fires.
 */
public class LocalNotificationHelper {
	/**
	 * 24 hours, in milliseconds.
	 */
	private static final long REMIND_AFTER = AlarmManager.INTERVAL_DAY;
	private static Activity mActivity;
	private static boolean mIsEnterForeground = false;

	public static void setCurrentActivity(Activity activity) {
		mActivity = activity;
	}

	public static void setIsEnterForeground(boolean isEnterForeground) {
		mIsEnterForeground = isEnterForeground;
	}

	public static boolean isEnterForeground() {
		return mIsEnterForeground;
	}

	/**
	 * setCurrentActivity must run first or mActivity is null. The same request code with
	 * FLAG_UPDATE_CURRENT yields the same PendingIntent each call, so a new alarm replaces the
	 * pending one.
	 */
	public static void startLocalNotifications() {
		Context context = mActivity.getApplicationContext();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent reminder = PendingIntent.getBroadcast(context, 0,
				new Intent(context, LocalNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + REMIND_AFTER, reminder);
	}
}
