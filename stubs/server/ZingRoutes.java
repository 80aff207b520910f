/*
 * Stand-in for social platform 3's sign-in page (oauth.example, dev.oauth.example) and Graph API
 * (graph.example, dev.graph.example). Tokens are issued for a user that a test or run names; /me
 * answers the token's user; feed posts and invites are recorded and answered with an id.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import server.StandInServer.Call;
import server.StandInServer.Reply;

public final class ZingRoutes {
	private static final Map<String, String> userIds = new HashMap<>();
	private static final Map<String, String> tokenUsers = new HashMap<>();
	/** Feed posts and invites received, oldest first: the request's parameters plus "user" and "id". */
	public static final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<>());
	public static final List<Map<String, String>> invites = Collections.synchronizedList(new ArrayList<>());

	private ZingRoutes() {
	}

	static void register() {
		for (String host : new String[] { "oauth.example", "dev.oauth.example" }) {
			StandInServer.route(host, "/authorize", call -> html("<form method=post action=/login>"
					+ "<input type=hidden name=state value=\"" + call.param("state") + "\"><input name=username><input type=submit></form>"));
			StandInServer.route(host, "/login", call -> html("<script>location.replace(\"" + signIn(call.param("username"), call.param("state")) + "\")</script>"));
		}
		for (String host : new String[] { "graph.example", "dev.graph.example" }) {
			StandInServer.route(host, "/me", call -> {
				String user = user(call);
				return user == null ? tokenError() : ok(new JSONObject().put("id", userId(user)).put("username", user));
			});
			StandInServer.route(host, "/me/feed", call -> record(call, posts));
			StandInServer.route(host, "/me/invite", call -> record(call, invites));
		}
	}

	/** Signs the user in as the sign-in page would; returns the page's redirect with a new token. */
	public static String signIn(String user) {
		return signIn(user, null);
	}

	static synchronized String signIn(String user, String state) {
		userId(user);
		String token = UUID.randomUUID().toString().replace("-", "");
		tokenUsers.put(token, user);
		return "zmconnect://oauth?access_token=" + token + (state == null ? "" : "&state=" + state);
	}

	/** The user's id, given at the first sign-in. */
	public static synchronized String userId(String user) {
		return userIds.computeIfAbsent(user, u -> String.valueOf(100001 + userIds.size()));
	}

	private static synchronized String user(Call call) {
		return tokenUsers.get(call.param("access_token"));
	}

	private static Reply record(Call call, List<Map<String, String>> into) throws Exception {
		String user = user(call);
		if (user == null) {
			return tokenError();
		}
		Map<String, String> entry = new LinkedHashMap<>(call.params);
		entry.remove("access_token");
		entry.put("user", user);
		synchronized (into) {
			entry.put("id", userId(user) + "_" + (into.size() + 1));
			into.add(entry);
		}
		return ok(new JSONObject().put("id", entry.get("id")));
	}

	private static Reply ok(JSONObject data) throws Exception {
		return Reply.json(new JSONObject().put("error_code", 0).put("data", data));
	}

	private static Reply tokenError() throws Exception {
		return Reply.json(new JSONObject().put("error_code", -13).put("error_type", "OAuthException").put("error_message", "access token invalid"));
	}

	private static Reply html(String body) {
		return new Reply(200, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}
}
