/* Stand-in for the Facebook Android SDK 3.x: a Graph request's answer, an object or an error. */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "Response " + (error != null ? error : graphObject);
	}
}
