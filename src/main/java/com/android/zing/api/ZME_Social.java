/*
 * Two graph writes for the signed-in user: an invite to friends for a game, and a feed post. Each
 * is a flat parameter map sent through request.
 */
package com.android.zing.api;

import android.app.Activity;

import com.android.zing.ZME_Base;

import java.util.HashMap;

/**
 * Feed posts and friend invites; onComplete gets the new post or invite's data (its id).
 */
public class ZME_Social extends ZME_ASyncGraphAPI {
	public ZME_Social(ZME_Base base) {
		super(base);
	}

	public void invite(Activity activity, int gameId, String friendIds, String message, RequestListener listener) {
		final HashMap<String, String> params = new HashMap<String, String>();
		// gameId goes as decimal text; friendIds passes through unchanged, in whatever form the
		// caller built it.
		params.put("gameid", String.valueOf(gameId));
		params.put("friends", friendIds);
		params.put("message", message);
		request("/me/invite", params, listener);
	}

	/**
	 * Every argument becomes its own parameter, and actionLink is sent as "action_link".
	 */
	public void share(Activity activity, String name, String caption, String description, String picture, String link, String actionLink, String message, RequestListener listener) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("caption", caption);
		params.put("description", description);
		params.put("picture", picture);
		params.put("link", link);
		params.put("action_link", actionLink);
		params.put("message", message);
		request("/me/feed", params, listener);
	}
}
