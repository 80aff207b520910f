/*
 * Stand-in for the Facebook Android SDK 3.x: the web dialog. Its page is a single button; pressing
 * it (or complete()) does the action as the session's user: "feed" records a post in SocialGraph
 * (values: post_id), "apprequests" records a request to the comma-separated "to" ids with "message"
 * (values: request). Cancelling reports FacebookOperationCanceledException.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SocialGraph;

public class WebDialog extends Dialog {
	public final String action;
	public final Bundle params;
	private final Session session;
	private final OnCompleteListener listener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Context context, Session session, String action, Bundle params, OnCompleteListener listener) {
		super(context);
		this.session = session;
		this.action = action;
		this.params = params;
		this.listener = listener;
		Button button = new Button(context);
		button.setText(action);
		button.setOnClickListener(v -> complete());
		setContentView(button);
		// With no listener set this throws on cancel; the SDK checks for a null listener.
		setOnCancelListener(d -> listener.onComplete(null, new FacebookOperationCanceledException("dialog cancelled")));
	}

	/**
	 * Every call of complete() calls the listener again; the SDK calls it only once.
	 */
	public void complete() {
		dismiss();
		String user = SocialGraph.userOf(session);
		String to = params.getString("to");
		Bundle values = new Bundle();
		if (user == null) {
			listener.onComplete(null, new FacebookException("session is not open"));
		} else if (action.equals("feed")) {
			values.putString("post_id", SocialGraph.addPost(user, params));
			listener.onComplete(values, null);
		} else if (action.equals("apprequests") && to != null && !to.isEmpty()) {
			values.putString("request", SocialGraph.addRequest(user, params.getString("message"), to.split(",")));
			listener.onComplete(values, null);
		} else {
			listener.onComplete(null, new FacebookException("cannot do " + action + " with " + params));
		}
	}

	public static class Builder {
		private final Context context;
		private final Session session;
		private final String action;
		private final Bundle params;
		private OnCompleteListener listener;

		/**
		 * No session check when building; the SDK's Builder throws unless the session is open.
		 */
		public Builder(Context context, Session session, String action, Bundle params) {
			this.context = context;
			this.session = session;
			this.action = action;
			this.params = params;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, session, action, params, listener);
		}
	}
}
