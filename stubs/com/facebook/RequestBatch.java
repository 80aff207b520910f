/* Stand-in for the Facebook Android SDK 3.x: requests executed together, answered in order. */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch {
	private final List<Request> requests = new ArrayList<>();

	public void add(Request request) {
		requests.add(request);
	}

	/**
	 * Posts each request on its own; the real SDK sends the whole batch as one HTTP call.
	 */
	public void executeAsync() {
		for (Request request : requests)
			request.executeAsync();
	}
}
