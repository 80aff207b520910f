/* Stand-in for the Facebook Android SDK 3.x: the user cancelled (a login or a dialog). */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
