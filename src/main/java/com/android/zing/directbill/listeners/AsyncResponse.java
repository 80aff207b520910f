/*
 * A single callback with no arguments; the request's result is not passed.
 */
package com.android.zing.directbill.listeners;

/**
 * Told when a background billing request has finished.
 */
public interface AsyncResponse {
	void processFinish();
}
