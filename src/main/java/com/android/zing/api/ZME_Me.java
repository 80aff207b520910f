/*
 * Reads the signed-in user's profile through the graph "/me" path.
 */
package com.android.zing.api;

import android.app.Activity;

import com.android.zing.ZME_Base;

import java.util.HashMap;

/**
 * The signed-in user's profile.
 */
public class ZME_Me extends ZME_ASyncGraphAPI {
	public ZME_Me(ZME_Base base) {
		super(base);
	}

	/**
	 * onComplete gets a JSONObject with at least "id" and "username"; null fields means the
	 * server's default set.
	 */
	public void getInfo(Activity activity, String fields, RequestListener listener) {
		final HashMap<String, String> params = new HashMap<String, String>();
		// Without fields the parameter is left out entirely, so only access_token is sent.
		if (fields != null) {
			params.put("fields", fields);
		}
		request("/me", params, listener);
	}
}
