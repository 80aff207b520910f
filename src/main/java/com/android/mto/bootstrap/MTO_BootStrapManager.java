/*
 * Keeps a guest account for the device and the user id tied to it. init restores the account JSON
 * and the kept session user id from FileUtils. When neither is readable, it registers the device's
 * Android id behind a progress dialog and writes the answer to the file. mapGuest sends the
 * account's user_id and token with a social id, and the user id in its answer becomes current.
 * Requests run on a worker thread, and every callback writes the fields on the main looper.
 */
package com.android.mto.bootstrap;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.android.mto.bootstrap.helper.Constants;
import com.android.mto.bootstrap.listener.M6_HTTPListener;
import com.android.mto.bootstrap.listener.M6_MapGuestListener;
import com.android.mto.bootstrap.utils.FileUtils;
import com.android.zing.ZME_Connection;

/**
 * Guest account: restored from FileUtils or registered with the server at Constants.getURL(); the
 * user id the server answers to a map-guest call is kept as the current user id.
 */
public class MTO_BootStrapManager {
	public static int mEnv = 1;
	private static final String TAG = "MTO_BootStrapManager";
	private static final String KEY_USER_ID = "user_id";
	/**
	 * Made lazily by getInstance. Before init, getUserID returns "" and mapGuest sends an empty
	 * user_id and token.
	 */
	private static MTO_BootStrapManager instance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Context mContext;
	private JSONObject mAccount;
	private String mUserID = "";

	/**
	 * The session value stored here is read first by the next init, so it outranks the user_id in
	 * the account file.
	 */
	private final M6_MapGuestListener mMapGuestListener = new M6_MapGuestListener() {
		@Override
		public void onMapGuestSuccess(String userId) {
			mUserID = userId;
			FileUtils.storeSes(mContext, userId, KEY_USER_ID);
		}
	};

	public static synchronized MTO_BootStrapManager getInstance() {
		if (instance == null) {
			instance = new MTO_BootStrapManager();
		}
		return instance;
	}

	public void init(Activity activity) {
		mContext = activity.getApplicationContext();
		mAccount = null;
		mUserID = "";
		// A file whose JSON or user_id cannot be read falls through to registering, and the new
		// answer overwrites that file.
		if (FileUtils.checkExist(mContext)) {
			try {
				mAccount = new JSONObject(FileUtils.readFile(mContext));
				String kept = FileUtils.getSes(mContext, KEY_USER_ID);
				// For example, session value "123" and file user_id "77" gives "123"; with no
				// session value it gives "77".
				mUserID = kept != null ? kept : mAccount.getString(KEY_USER_ID);
				return;
			} catch (Exception e) {
				Log.e(TAG, "stored guest account unreadable", e);
				mAccount = null;
			}
		}
		// Shown on the activity rather than the application context; both register callbacks
		// dismiss it.
		final ProgressDialog loading = ProgressDialog.show(activity, null, Constants.LOADING, true);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("device_id", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID)));
		post("register", params, new M6_HTTPListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				loading.dismiss();
				try {
					JSONObject account = new JSONObject(new String(responseBody, "UTF-8"));
					// Read before mAccount is set, so an answer without user_id leaves both fields
					// as reset above and writes nothing.
					mUserID = account.getString(KEY_USER_ID);
					mAccount = account;
					FileUtils.writeFile(mContext, account.toString());
				} catch (Exception e) {
					Log.e(TAG, "register answer unreadable", e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				loading.dismiss();
				Log.e(TAG, "register failed " + statusCode, error);
			}
		});
	}

	public void mapGuest(String socialId, int source) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_USER_ID, mAccount == null ? "" : mAccount.optString(KEY_USER_ID)));
		params.add(new BasicNameValuePair("token", mAccount == null ? "" : mAccount.optString("token")));
		params.add(new BasicNameValuePair("social_id", socialId));
		// source is sent as decimal text, so 3 goes as "3".
		params.add(new BasicNameValuePair("source", String.valueOf(source)));
		post("mapguest", params, new M6_HTTPListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// An answer without user_id throws here and is only logged, so the current
					// user id is kept.
					mMapGuestListener.onMapGuestSuccess(new JSONObject(new String(responseBody, "UTF-8")).getString(KEY_USER_ID));
				} catch (Exception e) {
					Log.e(TAG, "map guest answer unreadable", e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.e(TAG, "map guest failed " + statusCode, error);
			}
		});
	}

	public String getUserID() {
		return mUserID;
	}

	/** Posts the form off the main thread and answers on the main looper (2xx = success). */
	private void post(final String api, final List<NameValuePair> params, final M6_HTTPListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// These stay at 0 and null when the request fails before a response, so onFailure
				// then gets status 0 and the exception.
				int status = 0;
				Header[] headers = null;
				byte[] body = null;
				Throwable error = null;
				try {
					HttpPost request = new HttpPost(Constants.getURL() + api);
					request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = ZME_Connection.getHttpClient().execute(request);
					status = response.getStatusLine().getStatusCode();
					headers = response.getAllHeaders();
					body = EntityUtils.toByteArray(response.getEntity());
				} catch (Exception e) {
					error = e;
				}
				final int s = status;
				final Header[] h = headers;
				final byte[] b = body;
				final Throwable t = error;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only a 2xx status with no exception succeeds: 204 goes to onSuccess,
						// while 302 or 500 go to onFailure with the body that was read.
						if (t == null && s >= 200 && s < 300) {
							listener.onSuccess(s, h, b);
						} else {
							listener.onFailure(s, h, b, t);
						}
					}
				});
			}
		}).start();
	}
}
