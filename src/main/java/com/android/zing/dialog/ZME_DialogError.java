/*
 * A Throwable carrying a web dialog's failure, with the description as its message.
 */
package com.android.zing.dialog;

/**
 * Error of a web dialog: description, code and the URL that failed.
 */
public class ZME_DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	/**
	 * For WebView load errors this is the WebView error code; for a sign-in redirect it is the
	 * page's parsed error_code.
	 */
	private int mErrorCode;
	private String mFailingUrl;

	public ZME_DialogError(String message, int errorCode, String failingUrl) {
		super(message);
		mErrorCode = errorCode;
		mFailingUrl = failingUrl;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getFailingUrl() {
		return mFailingUrl;
	}
}
