/* Stand-in for the Facebook Android SDK 3.x: a Graph request, answered by SocialGraph on the main looper. */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Request {
	private final Session session;
	private final String graphPath;
	private final Callback callback;

	private Request(Session session, String graphPath, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, callback);
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, "me", response -> callback.onCompleted(
				response.getError() != null ? null : new GraphUser(response.getGraphObject().getInnerJSONObject()),
				response));
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, "me/friends", response -> {
			List<GraphUser> users = null;
			if (response.getError() == null) {
				users = new ArrayList<>();
				JSONArray data = (JSONArray) response.getGraphObject().getProperty("data");
				for (int i = 0; i < data.length(); i++)
					users.add(new GraphUser(data.optJSONObject(i)));
			}
			callback.onCompleted(users, response);
		});
	}

	/** The graph answers whole objects, so the parameters (e.g. "fields") change nothing. */
	public void setParameters(Bundle parameters) {
	}

	/**
	 * Nothing goes over the network here, whereas the real executeAsync sends an HTTP request on a
	 * background task.
	 */
	public void executeAsync() {
		Session.post(() -> {
			Response response = SocialGraph.answer(session, graphPath);
			if (callback != null)
				callback.onCompleted(response);
		});
	}
}
