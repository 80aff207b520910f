/*
 * Stand-in for the guest-account server (register, map guest; accounts and links in memory, an
 * unknown guest refused) at both Constants.getURL() hosts, and for the crash-log upload at
 * AppJniHelper.getLogUploadUrl(), which keeps every report it receives.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class GuestAccountRoutes {
	/** user id -> token of every registered guest account. */
	public static final Map<String, String> accounts = new ConcurrentHashMap<>();
	/** "source:socialId" -> user id of the account it is linked to. */
	public static final Map<String, String> links = new ConcurrentHashMap<>();
	/** Crash reports received (the posted form fields). */
	public static final List<Map<String, String>> crashReports = Collections.synchronizedList(new ArrayList<>());
	private static int nextId = 100000;

	private GuestAccountRoutes() {
	}

	static void register() {
		for (String base : new String[] { "guestlogin.example/", "dev.guestlogin.example/api/public_html/" }) {
			String host = base.substring(0, base.indexOf('/'));
			String path = base.substring(base.indexOf('/'));
			StandInServer.route(host, path + "register", GuestAccountRoutes::registerGuest);
			StandInServer.route(host, path + "mapguest", GuestAccountRoutes::mapGuest);
		}
		StandInServer.route("log.example", "/upload", call -> {
			crashReports.add(call.params);
			return StandInServer.Reply.text(200, "ok");
		});
	}

	private static synchronized StandInServer.Reply registerGuest(StandInServer.Call call) throws Exception {
		String userId = String.valueOf(++nextId);
		String token = UUID.randomUUID().toString();
		accounts.put(userId, token);
		return StandInServer.Reply.json(new JSONObject().put("user_id", userId).put("token", token));
	}

	private static StandInServer.Reply mapGuest(StandInServer.Call call) throws Exception {
		String userId = call.param("user_id");
		String token = call.param("token");
		if (userId == null || token == null || !token.equals(accounts.get(userId))) {
			return StandInServer.Reply.text(403, "unknown guest");
		}
		String linked = links.putIfAbsent(call.param("source") + ":" + call.param("social_id"), userId);
		return StandInServer.Reply.json(new JSONObject().put("user_id", linked != null ? linked : userId));
	}

	/** Forgets every account, link and report. */
	public static void reset() {
		accounts.clear();
		links.clear();
		crashReports.clear();
	}
}
