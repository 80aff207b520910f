/*
 * Stand-in for the game's native side (the methods the game's .so implements): each call is kept,
 * with its arguments, in calls, for runs and tests to read.
 */
package com.sdk.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class JniCallback {
	public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

	public static final class Call {
		public final String method;
		public final List<Object> args;

		Call(String method, Object... args) {
			this.method = method;
			this.args = Arrays.asList(args);
		}

		@Override
		public String toString() {
			return method + args;
		}
	}

	private static void keep(String method, Object... args) {
		calls.add(new Call(method, args));
	}

	public static void nativeLoginCallback(boolean success, String message, String token) {
		keep("nativeLoginCallback", success, message, token);
	}

	public static void nativeLogoutSdkCallback(boolean success) {
		keep("nativeLogoutSdkCallback", success);
	}

	public static void nativeSetUnameJni(String name) {
		keep("nativeSetUnameJni", name);
	}

	public static void nativePayCallback(boolean success) {
		keep("nativePayCallback", success);
	}

	public static void nativePayCallback(boolean success, String transId, float amount, String orderId) {
		keep("nativePayCallback", success, transId, amount, orderId);
	}

	public static void nativeSendRequestCallback(String request) {
		keep("nativeSendRequestCallback", request);
	}

	public static void nativeAnalyseSourceURLCallback(String json) {
		keep("nativeAnalyseSourceURLCallback", json);
	}

	public static void nativeGetFaceBookListCallback(int type, String path) {
		keep("nativeGetFaceBookListCallback", type, path);
	}

	public static void nativeDeleteRequestCallback() {
		keep("nativeDeleteRequestCallback");
	}
}
