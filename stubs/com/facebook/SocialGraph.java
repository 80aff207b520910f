/*
 * Stand-in for the Facebook Android SDK 3.x's server side: a small in-memory social graph that a
 * test or run fills (users, friends, invitable friends, app requests, and who signs in). Graph
 * requests and web dialogs answer from it and record what they were asked.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialGraph {
	/** Users by id: {id, name, username?, picture?: {data: {url}}}. */
	public static final Map<String, JSONObject> users = new LinkedHashMap<>();
	static final Map<String, List<String>> friends = new LinkedHashMap<>();
	static final Map<String, List<String>> invitableFriends = new LinkedHashMap<>();
	/** App requests by id: {id, message, from: {id, name}, to: [{id, name}]}. */
	public static final Map<String, JSONObject> requests = new LinkedHashMap<>();
	/** Feed posts made through the web dialog: its parameters plus "from" (the poster's id). */
	public static final List<Bundle> posts = new ArrayList<>();
	/** Every Graph path asked for, in order. */
	public static final List<String> paths = new ArrayList<>();
	static String signedIn;
	private static int nextId = 1000;

	/** Empties the graph, the active session and AppEventsLogger's records. */
	public static void reset() {
		users.clear();
		friends.clear();
		invitableFriends.clear();
		requests.clear();
		posts.clear();
		paths.clear();
		signedIn = null;
		Session.setActiveSession(null);
		AppEventsLogger.appStates.clear();
		AppEventsLogger.eventNames.clear();
		AppEventsLogger.eventParameters.clear();
	}

	/** username and pictureUrl may be null. */
	public static void addUser(String id, String name, String username, String pictureUrl) {
		JSONObject user = new JSONObject();
		try {
			user.put("id", id).put("name", name).putOpt("username", username);
			if (pictureUrl != null)
				user.put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl)));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		users.put(id, user);
	}

	public static void addFriends(String userId, String... ids) {
		friends.computeIfAbsent(userId, k -> new ArrayList<>()).addAll(List.of(ids));
	}

	public static void addInvitableFriends(String userId, String... ids) {
		invitableFriends.computeIfAbsent(userId, k -> new ArrayList<>()).addAll(List.of(ids));
	}

	/** The user the next login signs in (null: the login is cancelled). */
	public static void signIn(String userId) {
		signedIn = userId;
	}

	/** Records an app request from fromId to toIds and returns its id. */
	public static String addRequest(String fromId, String message, String... toIds) {
		String id = String.valueOf(nextId++);
		JSONArray to = new JSONArray();
		for (String toId : toIds)
			to.put(brief(toId));
		try {
			requests.put(id, new JSONObject().put("id", id).put("message", message).put("from", brief(fromId)).put("to", to));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return id;
	}

	/** Records a feed post by fromId with the dialog's parameters and returns its id. */
	public static String addPost(String fromId, Bundle params) {
		Bundle post = new Bundle(params);
		post.putString("from", fromId);
		posts.add(post);
		return fromId + "_" + posts.size();
	}

	/** The user signed in on the session, null unless it is opened. */
	public static String userOf(Session session) {
		return session == null ? null : session.userId;
	}

	private static JSONObject brief(String id) {
		JSONObject user = users.get(id);
		return new JSONObject(Map.of("id", id, "name", user == null ? "" : user.optString("name")));
	}

	/** Answers a Graph path for the session's user: an error for a closed session or an unknown path. */
	static Response answer(Session session, String path) {
		paths.add(path);
		String me = userOf(session);
		if (me == null)
			return new Response(null, new FacebookRequestError("session is not open"));
		String p = path.startsWith("/") ? path.substring(1) : path;
		int cut = p.lastIndexOf('_');
		JSONObject answer = null;
		if (p.equals("me")) {
			answer = users.get(me);
		} else if (p.equals("me/friends")) {
			answer = list(friends.get(me));
		} else if (p.equals("me/invitable_friends")) {
			answer = list(invitableFriends.get(me));
		} else if (requests.containsKey(p)) {
			answer = requests.get(p);
		} else if (cut > 0 && isRecipient(requests.get(p.substring(0, cut)), p.substring(cut + 1))) {
			answer = requests.get(p.substring(0, cut));
		}
		return answer == null ? new Response(null, new FacebookRequestError("unknown path " + path))
				: new Response(new GraphObject(answer), null);
	}

	private static boolean isRecipient(JSONObject request, String userId) {
		JSONArray to = request == null ? new JSONArray() : request.optJSONArray("to");
		for (int i = 0; i < to.length(); i++)
			if (userId.equals(to.optJSONObject(i).optString("id")))
				return true;
		return false;
	}

	private static JSONObject list(List<String> ids) {
		JSONArray data = new JSONArray();
		if (ids != null)
			for (String id : ids)
				data.put(users.get(id));
		return new JSONObject(Map.of("data", data));
	}
}
