/*
 * Base of the graph API clients. Subclasses fill a parameter map and call request, which adds the
 * session token, picks the host by environment and runs the call on a new thread. Each caught
 * exception type goes to its own listener method.
 */
package com.android.zing.api;

import com.android.zing.ZME_Base;
import com.android.zing.ZME_Connection;
import com.android.zing.ZME_Environment;
import com.android.zing.ZME_Error;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpException;

/**
 * Graph API calls with the session's access token, made off the UI thread; the outcome reaches
 * the listener on that worker thread.
 */
public class ZME_ASyncGraphAPI {
	public interface RequestListener extends com.android.zing.dbg.RequestListener {
	}

	protected final ZME_Base mBase;

	public ZME_ASyncGraphAPI(ZME_Base base) {
		mBase = base;
	}

	/**
	 * onComplete gets the answer's data; a server error goes to onZmeError, a failed connection
	 * to onIOException or onNullPointerException (no response).
	 */
	protected void request(final String path, final HashMap<String, String> params, final RequestListener listener) {
		// The path is appended as is, so "/me" on production becomes the secure host followed by
		// "/me".
		final String url = (mBase.getEnvironment() == ZME_Environment.PRODUCTION ? "https://graph.example" : "http://dev.graph.example") + path;
		// Written into the caller's own map, which is therefore changed; with no session the value
		// put is null.
		params.put("access_token", mBase.getAccessToken());
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(ZME_Connection.request(url, params));
				} catch (ZME_Error e) {
					listener.onZmeError(e);
				} catch (HttpException e) {
					listener.onHttpException(e);
				} catch (IOException e) {
					listener.onIOException(e);
				} catch (NullPointerException e) {
					listener.onNullPointerException(e);
				}
			}
		}.start();
	}
}
