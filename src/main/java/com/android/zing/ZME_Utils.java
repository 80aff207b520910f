/*
 * Static billing helpers for request timestamps, an app's payment key and the stored pk.
 */
package com.android.zing;

import android.content.Context;

import com.android.zing.dbg.MD5;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the billing clients.
 */
public final class ZME_Utils {
	private ZME_Utils() {
	}

	/**
	 * The "reqdate" value of a billing request: local time as yyyyMMddHHmmss.
	 */
	public static String getRequestDate() {
		// Locale.US keeps the digits ASCII whatever the device locale; the time zone is the device
		// default.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	/**
	 * The key that signs an app's payment requests: the hex MD5 of the app id and ":payment".
	 */
	public static String generateAeskeyForPayment(String appId) {
		return MD5.md5(appId + ":payment");
	}

	/**
	 * The pk kept for an app name in the SDK's preferences, or null when there is none.
	 */
	public static String getPk(String appname, Context context) {
		// Uses the same preferences file as the sign-in token; the key is "zme-pk-" plus the app
		// name.
		return context.getSharedPreferences("zme-sdk-1.0", Context.MODE_PRIVATE).getString("zme-pk-" + appname, null);
	}
}
