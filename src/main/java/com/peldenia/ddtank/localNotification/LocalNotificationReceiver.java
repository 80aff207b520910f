/*
 * Posts the come-back notification when the reminder alarm fires, unless the helper's flag says
 * the game is in front. Tapping it opens the game activity and clears the notification.
 */
package com.peldenia.ddtank.localNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.peldenia.ddtank.vn.ddtank_vietnam;
import com.peldenia.mwork.vn.R;

public class LocalNotificationReceiver extends BroadcastReceiver {
	private static final String CHANNEL = "reminder";
	/**
	 * A fixed id, so a new reminder replaces one still shown instead of adding another.
	 */
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (LocalNotificationHelper.isEnterForeground()) {
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android O and later need a channel before posting; creating one that already exists
		// changes nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every fire.
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, ddtank_vietnam.class), PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.local_notification_text))
				.setContentIntent(open)
				.setAutoCancel(true);
		nm.notify(NOTIFICATION_ID, builder.build());
	}
}
