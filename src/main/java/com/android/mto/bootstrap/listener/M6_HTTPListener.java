/*
 * Abstract callback for HTTP results: status, headers and body, plus the error on failure.
 */
package com.android.mto.bootstrap.listener;

import org.apache.http.Header;

public abstract class M6_HTTPListener {
	public M6_HTTPListener() {}
	public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);
	public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
