/*
 * Launches the platform SMS composer for a deposit number.
 */
package com.android.zingcredits;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Credits helpers for the web pages' deposit links.
 */
public class ZC_ZCredits {
	/**
	 * Opens the SMS composer with the number and text filled in.
	 */
	public static void composeSMS(Context context, String phone, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		// "sms_body" is the extra the SMS app reads for the message text; startActivity throws
		// ActivityNotFoundException when nothing handles smsto.
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}
}
