/*
 * Stand-in for the payment SDK's server (oauth.zalosdk.example): the route ZaloOAuth.submitAppUserData
 * posts to. Each accepted post (a non-empty uid) is kept in submitted, with its user id and login source.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class ZaloRoutes {
	public static final class Submission {
		public final String userId;
		public final String source;

		Submission(String userId, String source) {
			this.userId = userId;
			this.source = source;
		}

		@Override
		public String toString() {
			return userId + "/" + source;
		}
	}

	public static final List<Submission> submitted = Collections.synchronizedList(new ArrayList<Submission>());

	private ZaloRoutes() {
	}

	static void register() {
		StandInServer.route("oauth.zalosdk.example", "/v2/appuser/submit", call -> {
			String uid = call.param("uid");
			if (uid == null || uid.isEmpty()) {
				return StandInServer.Reply.json(new JSONObject().put("error", -1).put("message", "uid missing"));
			}
			submitted.add(new Submission(uid, call.param("source")));
			return StandInServer.Reply.json(new JSONObject().put("error", 0));
		});
	}
}
