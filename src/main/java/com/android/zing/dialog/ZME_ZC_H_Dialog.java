/*
 * Shows a history page in the base web dialog and steers its navigation through a custom
 * WebViewClient. Both constructors pass the URL to the base dialog, then put a
 * HistoryWebViewClient into the inherited client field and keep the listener that the client
 * reports to. The client turns the history and SMS-deposit scheme links into app actions. It
 * closes the dialog when viewing completes, when a load fails and when a URL contains "touch". It
 * also shows the base dialog's spinner while a page loads.
 */
package com.android.zing.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.zing.ZME_ZC_HistoryListener;
import com.android.zing.dbg.lang.LanguageEnum;
import com.android.zingcredits.ZC_ZCredits;

import java.text.DecimalFormat;

import com.android.zing.dbg.dialog.DialogUtils;
import com.android.zing.dbg.dialog.ZME_BaseDialog;

public class ZME_ZC_H_Dialog extends ZME_BaseDialog {
	public static final String TAG = "ZME_ZC_H_Dialog";
	private ZME_ZC_HistoryListener historyListener;

	/**
	 * Dialog showing the credits history page.
	 * 
	 * @param context
	 *            : current activity
	 * @param url
	 *            : history page to load
	 * @param historyListener
	 *            : callback interface notified when viewing ends or fails
	 * @param currentLang
	 */
	public ZME_ZC_H_Dialog(Context context, String url,  ZME_ZC_HistoryListener historyListener, LanguageEnum currentLang ) {
		super(context, url,currentLang);
		// This runs after the base constructor, so afterwards the inherited field holds this
		// client.
		this.mWebViewClient = new HistoryWebViewClient(context);
		this.mUrl = url;
		this.historyListener = historyListener;
		
	}
	/**
	 * Dialog showing the credits history page.
	 * 
	 * @param context
	 *            : current activity
	 * @param url
	 *            : history page to load
	 * @param historyListener
	 *            : callback interface notified when viewing ends or fails
	 * @param hasPadding
	 *            : passed on to the base dialog
	 * @param currentLang
	 */
	public ZME_ZC_H_Dialog(Context context, String url,  ZME_ZC_HistoryListener historyListener, boolean hasPadding, LanguageEnum currentLang) {
		super(context, url, hasPadding, currentLang);
		this.mWebViewClient = new HistoryWebViewClient(context);
		this.mUrl = url;
		this.historyListener = historyListener;
	}
	/**
	 * This is an inner, non-static class, so it can call the enclosing dialog's dismiss() and
	 * reach historyListener and mSpinner.
	 */
	final class HistoryWebViewClient extends WebViewClient {
		private Context context;
		/**
		 * onPageStarted sets this and onPageFinished reads it to log the load time. Only the
		 * latest start is kept.
		 */
		private long pageStartTime = 0;
		
		public HistoryWebViewClient(Context context) {
			this.context = context;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "shouldOverrideUrlLoading "+url);
			if (url.toLowerCase().startsWith("zmCredits://history".toLowerCase())) {
				if (historyListener != null) {
					historyListener.onViewComplete();
				}
				dismiss();
				return true;
			}
			// Query values are parsed into a Bundle, and a missing phone or sms becomes "" before
			// the SMS composer opens. Returning false still lets the WebView go on with the URL.
			if (url.toLowerCase().startsWith("zmCredits://smsdeposit".toLowerCase())) {
				Bundle args = DialogUtils
						.parseUrlZC(url);
				String phone = args.getString("phone") == null ? "" : args
						.getString("phone");
				String sms = args.getString("sms") == null ? "" : args
						.getString("sms");
				ZC_ZCredits.composeSMS(context, phone, sms);
				return false;
			}
			// This is checked after the two scheme tests, so any other URL with "touch" anywhere
			// in it closes the dialog.
			if (url.contains("touch")){
				dismiss();
				return false;
			}
			
			// The exact lowercase http or https prefixes load in the WebView. Every other scheme
			// not matched above is swallowed by returning true.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				return false;
			}
			return true;

		}

		@Override
		public final void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.d(TAG,"onReceivedError with errorCode: "+errorCode);
			Log.d(TAG,"onReceivedError with error description: "+description);
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The listener gets the code, description and failing URL, and then the dialog closes.
			historyListener.onError(new ZME_DialogError(description, errorCode,
					failingUrl));
			ZME_ZC_H_Dialog.this.dismiss();
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG,"Webview loading URL: " + url);
			pageStartTime = System.currentTimeMillis();
			super.onPageStarted(view, url, favicon);
			mSpinner.show();
		}

		
		
		
		@Override
		public final void onPageFinished(WebView view, String url) {
			long endTime = System.currentTimeMillis();
			// Converts milliseconds to seconds. For example, a 1234 ms load logs as "1.23400 secs"
			// with the "#0.00000" pattern.
			double totalTime = (endTime - pageStartTime) / 1000.0;
			Log.d(TAG,"Webview finished URL: " + url + " in " + new DecimalFormat("#0.00000").format(totalTime)+" secs");
			
			super.onPageFinished(view, url);
			mSpinner.dismiss();
			
		}
		
		

		/**
		 * Refuses pages whose certificate fails validation.
		 */
		@Override
		public final void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}

	}
}
