/*
 * Stand-in for Google Play services analytics' Tracker: every hit sent is kept in hits (the hit's fields
 * merged over the tracker's own, e.g. "&cd" screen name, "&tid" tracking id) for runs and tests to read.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker(String trackingId) {
		fields.put("&tid", trackingId);
	}

	public void setScreenName(String screenName) {
		fields.put("&cd", screenName);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(fields);
		sent.putAll(hit);
		hits.add(sent);
	}
}
