/* Stand-in for the Facebook Android SDK 3.x: a Graph user. */
package com.facebook.model;

import org.json.JSONObject;

/**
 * Also an interface in the SDK.
 */
public class GraphUser extends GraphObject {
	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getInnerJSONObject().optString("id", null);
	}

	public String getName() {
		return getInnerJSONObject().optString("name", null);
	}

	public String getUsername() {
		return getInnerJSONObject().optString("username", null);
	}
}
