/*
 * Stand-in for the Facebook Android SDK 3.x: a login session. Opening signs in the user that
 * SocialGraph.signIn named (none: the login is cancelled); every state change reaches the status
 * callbacks later, on the main looper.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
	private static Session active;

	private final List<StatusCallback> callbacks = new ArrayList<>();
	private SessionState state = SessionState.CREATED;
	private String accessToken = "";
	String userId; // the signed-in user while opened

	private Session(String applicationId) {
		if (applicationId == null)
			throw new FacebookException("no application id");
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		private String applicationId;

		public Builder(Context context) {
			applicationId = Utility.getMetadataApplicationId(context);
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(applicationId);
		}
	}

	public static class OpenRequest {
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		/**
		 * Permissions are dropped here; the real OpenRequest asks the user for them at login.
		 */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}

	public static Session getActiveSession() {
		return active;
	}

	public static void setActiveSession(Session session) {
		active = session;
	}

	/** Makes a new active session and opens it. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		// allowLoginUI is ignored, so a session always opens here; the real SDK without login UI
		// opens only from a cached token.
		Session session = new Builder(activity).build();
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public void openForRead(OpenRequest request) {
		if (state != SessionState.CREATED)
			throw new UnsupportedOperationException("Session: already opened or closed");
		if (request.callback != null)
			callbacks.add(request.callback);
		change(SessionState.OPENING, null);
		post(() -> {
			String user = SocialGraph.signedIn;
			if (state != SessionState.OPENING)
				return;
			if (user == null) {
				change(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("login cancelled"));
			} else {
				userId = user;
				accessToken = UUID.randomUUID().toString();
				change(SessionState.OPENED, null);
			}
		});
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		userId = null;
		accessToken = "";
		change(SessionState.CLOSED, null);
	}

	private void change(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<>(callbacks))
			post(() -> callback.call(this, newState, exception));
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
