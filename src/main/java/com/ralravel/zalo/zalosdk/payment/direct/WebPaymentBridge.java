/*
 * Owns a JavaScript-enabled web view and watches its navigations. While shouldHandle is set, the
 * first address that starts with the return address is not loaded; a status request goes to the
 * payment server instead, and the activity settles its answer. shouldHandle clears on that visit,
 * so later visits load normally until it is set again.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Runs the bank's payment pages in a web view. The pages report to the JavaScript interface "paymentBridge";
 * when they send the browser to the return address, the payment server settles the order.
 */
public class WebPaymentBridge {
	static final String JS_NAME = "paymentBridge";
	/**
	 * Matched as a prefix, so a query string after /return still counts.
	 */
	static final String RETURN_URL = PaymentTask.SERVER + "/return";
	/** Whether the next visit of the return address settles the order. */
	public boolean shouldHandle;
	final WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	public WebPaymentBridge(final PaymentChannelActivity owner) {
		webView = new WebView(owner);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			@SuppressWarnings("deprecation")
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the web view load the address itself.
				if (!shouldHandle || !url.startsWith(RETURN_URL)) {
					return false;
				}
				// Cleared before the request so a repeated redirect does not start a second status
				// check.
				shouldHandle = false;
				owner.processing.show();
				new PaymentTask<JSONObject>() {
					@Override
					protected JSONObject execute() {
						// Sends only the order fields, nothing from the page.
						return post("/v1/status", ZaloPaymentService.Instance.info, new HashMap<String, String>());
					}

					@Override
					protected void onCompleted(JSONObject answer) {
						owner.onServerAnswer(answer);
					}
				}.start(owner);
				// True stops the web view from loading the return address.
				return true;
			}
		});
	}

	/** The object whose @JavascriptInterface methods the pages call; null removes it. */
	public void setPaymentJsInteface(Object handler) {
		if (handler == null) {
			// Uses the same name as add, so this removes whichever handler was set.
			webView.removeJavascriptInterface(JS_NAME);
		} else {
			webView.addJavascriptInterface(handler, JS_NAME);
		}
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void stopLoading() {
		webView.stopLoading();
	}
}
