/*
 * Holds one shared sign-in state. authenticate starts the login activity for a result and keeps
 * the listener, and the host activity must pass its onActivityResult calls here so the uid and
 * code are stored and handed to that listener. unauthenticate only clears the stored uid and code.
 * submitAppUserData is separate from the rest: it posts four fields to the submit address on a new
 * thread and reports success through its callback.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.zing.ZME_Connection;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public enum ZaloOAuth {
	Instance;

	public interface OAuthCompleteListener {
		void onAuthenComplete(String uid, String oauthCode);
	}

	public interface SubmitListener {
		void onSubmitted(boolean success);
	}

	private static final String TAG = "ZaloOAuth";
	// the sign-in app's login screen; its result carries EXTRA_UID and EXTRA_CODE
	public static final String ACTION_LOGIN = "com.ralravel.zalo.zalosdk.action.LOGIN";
	public static final String EXTRA_UID = "uid";
	public static final String EXTRA_CODE = "code";
	/**
	 * Tags the login activity's result; onActivityResult ignores every other request code.
	 */
	public static final int REQUEST_CODE = 6400;
	private static final String SUBMIT_URL = "https://oauth.zalosdk.example/v2/appuser/submit";

	/**
	 * Set by authenticate and kept for the next result, so a later authenticate replaces it.
	 */
	private OAuthCompleteListener mListener;
	private String mUid;
	private String mOAuthCode;

	public void authenticate(Activity activity, OAuthCompleteListener listener) {
		mListener = listener;
		activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
	}

	// Returns whether the result was the login screen's; a cancelled result reports nothing.
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return false;
		}
		// Needs OK and a non-null code extra; a missing uid still passes and is stored as null.
		if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_CODE) != null) {
			mUid = data.getStringExtra(EXTRA_UID);
			mOAuthCode = data.getStringExtra(EXTRA_CODE);
			mListener.onAuthenComplete(mUid, mOAuthCode);
		}
		// True even for a cancelled or failed result, so the host knows the result was used here.
		return true;
	}

	public void unauthenticate() {
		mUid = null;
		mOAuthCode = null;
	}

	// Reports the game's user id and login source to the SDK's server, off the calling thread.
	public void submitAppUserData(final String appUserId, final String source, final String displayName,
			final String extInfo, final SubmitListener cb) {
		new Thread(new Runnable() {
			public void run() {
				boolean success = false;
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", appUserId);
					params.put("source", source);
					params.put("display_name", displayName);
					params.put("ext_info", extInfo);
					JSONObject result = new JSONObject(ZME_Connection.doRequest(SUBMIT_URL, params));
					// A missing error field falls back to -1, so only an explicit 0 counts as
					// success; e.g. {"error":0} gives true, {} gives false.
					success = result.optInt("error", -1) == 0;
				} catch (Exception e) {
					Log.e(TAG, "submitAppUserData", e);
				}
				// The callback runs on the worker thread, not the UI thread, and also runs after
				// an exception, then with false.
				if (cb != null) {
					cb.onSubmitted(success);
				}
			}
		}).start();
	}
}
