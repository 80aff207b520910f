/*
 * Forwards error and info lines to android.util.Log under the same tag.
 */
package com.ralravel.zalo.devicetrackingsdk;

/** Log lines of the payment SDK; a null message is logged as "null". */
public class Log {
	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}
}
