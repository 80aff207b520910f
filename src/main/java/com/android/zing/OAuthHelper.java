/*
 * Signs request parameters with a native routine from the zme_oauth library. Both sign methods
 * stamp the current time in seconds as ots and drop any old osig so it is not signed. They then
 * join the remaining entries, sorted by key, as key=value with no separator. Finally they store
 * the hex signature back as osig, or an empty string if signing failed.
 */
package com.android.zing;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Collections;
import java.util.Map;
import java.util.Vector;

class OAuthHelper {
	protected final void signBundle(final Context context, final Bundle params) {
		if ((params == null) || (context == null)) {
			return;
		}
		// Milliseconds are divided down to seconds and narrowed to int before formatting; for
		// example, 5000 ms becomes "5".
		final String ts = Long.toString((int) (System.currentTimeMillis() / 1000L));
		params.putString("ots", ts);

		if (params.containsKey("osig")) {
			params.remove("osig");
		}
		final Vector<String> vKeys = new Vector<String>(params.keySet());
		Collections.sort(vKeys);

		// Example: {b=2, a=1, ots=9} gives "a=1b=2ots=9", and the sort makes the string
		// independent of map or bundle iteration order.
		String paramsStr = "";
		for (int i = 0; i < vKeys.size(); ++i) {
			final String key = vKeys.get(i);
			final String val = params.get(key).toString();
			paramsStr += (key + "=" + val);
		}

		final String sig = computeSignature(context, paramsStr);
		params.putString("osig", (sig != null) ? sig : "");
	}

	protected final void signParams(final Context context, final Map<String, String> params) {
		if ((params == null) || (context == null)) {
			return;
		}
		final String ts = Long.toString((int) (System.currentTimeMillis() / 1000L));
		params.put("ots", ts);

		if (params.containsKey("osig")) {
			params.remove("osig");
		}
		final Vector<String> vKeys = new Vector<String>(params.keySet());
		Collections.sort(vKeys);

		String paramsStr = "";
		for (int i = 0; i < vKeys.size(); ++i) {
			final String key = vKeys.get(i);
			final String val = params.get(key).toString();
			paramsStr += (key + "=" + val);
		}

		final String sig = computeSignature(context, paramsStr);
		params.put("osig", (sig != null) ? sig : "");
	}

	private String computeSignature(final Context context, final String baseString) {
		String sig = null;
		try {
			int[] val = needHelper2(context, baseString);

			final StringBuilder str = new StringBuilder();
			for (final int element : val) {
				// Each native int is masked to its low byte and padded to two hex digits, so 10
				// becomes "0a" and each array element adds two characters.
				String hex = Integer.toHexString(0xFF & element);
				if (hex.length() < 2) {
					hex = "0" + hex;
				}
				str.append(hex);
			}
			sig = str.toString();
		}
		catch (final Exception e) {
			Log.d("zme", "doHelper", e);
		}
		return sig;
	}

	private final native int[] needHelper2(final Context context, final String baseString);

	static {
		System.loadLibrary("zme_oauth");
	}
}
