/* Stand-in for the Facebook Android SDK 3.x: follows a session, or the active one when given none. */
package com.facebook.internal;

import android.content.Context;

import com.facebook.Session;

public class SessionTracker {
	private Session session;

	/**
	 * Callback and startTracking ignored here, unlike the SDK.
	 */
	public SessionTracker(Context context, Session.StatusCallback callback, Session session, boolean startTracking) {
		this.session = session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session != null ? session : Session.getActiveSession();
	}
}
