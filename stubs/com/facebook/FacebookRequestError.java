/* Stand-in for the Facebook Android SDK 3.x: the error a Graph request answered with. */
package com.facebook;

public class FacebookRequestError {
	private final String message;

	FacebookRequestError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "FacebookRequestError: " + message;
	}
}
