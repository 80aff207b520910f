package com.android.zing.dbg.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.zing.dbg.DB_BillingListener;
import com.android.zing.dbg.DB_DirectBillChannel;
import com.android.zing.dbg.lang.LanguageEnum;
import com.android.zing.dialog.ZME_DialogError;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class DB_Dialog extends ZME_BaseDialog {
    public static final String TAG = "DB_Dialog";
    /**
     * Matched against the URL case-insensitively in shouldOverrideUrlLoading.
     */
    static final String DB_SUCCESS = "udbg://success";
    static final String DB_FAILED = "udbg://failed";
    static final String DB_CANCEL = "udbg://cancel";
    static final String DB_WAITING = "udbg://waiting";

    private DB_BillingListener mListener;

	/**
	 * Installs the intercepting client and the Back key handler. The second constructor does the
	 * same and also passes the landing-page flag to the base class.
	 */
	public DB_Dialog(Context context, String url, DB_BillingListener listener, LanguageEnum lang) {
		super(context, url, lang);
		mWebViewClient = new DBWebViewClient(context);
		mUrl = url;
		mListener = listener;
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return onKeyBack(dialog, keyCode, event);
            }
        });
	}

	public DB_Dialog(Context context, String url, DB_BillingListener listener, boolean isLandingPage, LanguageEnum lang) {
		super(context, url, isLandingPage, lang);
		mWebViewClient = new DBWebViewClient(context);
		mUrl = url;
		mListener = listener;
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return onKeyBack(dialog, keyCode, event);
            }
        });
	}

    /**
     * Cleared on every page start and set only in onPageFinished when the title matches.
     */
    private boolean form_loaded = false;
    /**
     * Returning false lets the dialog handle the key as usual, so Back closes it. Only a
     * non-canceled Back release on the form page is consumed and sent to the page's
     * callbackWhenBacked function.
     */
    private boolean onKeyBack(DialogInterface dialog, int keyCode, KeyEvent event) {
        if(form_loaded == false)
            return false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)
                && !event.isCanceled()) {
            loadUrl("javascript:callbackWhenBacked();");
            return true;
        }
        return false;
    }

	private class DBWebViewClient extends WebViewClient {

		private Context mContext = null;
		public DBWebViewClient(Context ctx) {
			this.mContext = ctx;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "shouldOverrideUrlLoading "+url);
			if(url.toLowerCase().startsWith(DB_SUCCESS.toLowerCase())) {
				Bundle values = DialogUtils.parseUrlZC(url);
				Log.d(TAG, "after parse URL : " + values.toString());
				String transId = values.getString("tranxid");
				String appTransId = values.getString("apptranxid");
				String netAmount = values.getString("netamount");
				String channelType = values.getString("channel");
				String grossamount = values.getString("grossamount");
				// The raw channel string, possibly null, is mapped by getValueOf.
				DB_DirectBillChannel channel = DB_DirectBillChannel.getValueOf(channelType);
				if(mListener != null)
					mListener.onBillingComplete(transId, appTransId, channel, grossamount, netAmount);
                dismiss();
				return true;
			}else if(url.toLowerCase().startsWith(DB_FAILED.toLowerCase())) {
				Bundle values = DialogUtils.parseUrlZC(url);
				Log.d(TAG, "after parse URL : " + values.toString());
                String err_code = values.getString("error_code");
                String err_mess = values.getString("error_msg");
				String transId = values.getString("tranxid");
				String appTransId = values.getString("apptranxid");
				if(mListener != null)
					mListener.onBillingError(err_code, err_mess, transId, appTransId);
                dismiss();
				return true;
			}else if(url.toLowerCase().startsWith(DB_CANCEL.toLowerCase())) {
				if(mListener != null)
					mListener.onBillingCancel();
                dismiss();
				return true;
			}else if(url.toLowerCase().startsWith(DB_WAITING.toLowerCase())) {
				Bundle values = DialogUtils.parseUrlZC(url);
				Log.d(TAG, "after parse URL : " + values.toString());
				String transId = values.getString("tranxid");
				if(mListener != null)
					mListener.onBillingWaiting(transId);
                dismiss();
				return true;
			}else {
				// URLs containing "touch" load whatever their scheme. Other URLs reach the scheme
				// check below, and http(s) ones fall through to false and load.
				if (url.contains("touch")) {
					return false;
				}else {
					// Non-http(s) URLs are not loaded in the WebView
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						return true;
					}
				}
			}

			return false;
		}

		/**
		 * Any reported load error ends the session. The listener gets the description, code and
		 * failing URL, and the dialog closes.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.d(TAG, "onReceivedError with errorCode: "+errorCode);
			Log.d(TAG, "onReceivedError with error description: "+description);
			super.onReceivedError(view, errorCode, description, failingUrl);
			if(mListener != null)
				mListener.onError(new ZME_DialogError(description, errorCode, failingUrl));
			dismiss();
		}

		/**
		 * Start time of the current load, used only for the elapsed-time log.
		 */
		long startTime = 0;
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
            form_loaded = false;
			Log.d(TAG, "Webview loading URL: " + url);
			startTime = System.currentTimeMillis();

			super.onPageStarted(view, url, favicon);
			mSpinner.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
            // form_loaded becomes true only when the page title contains the fixed confirmation
            // title. Other pages keep the default Back behavior.
            if(view.getTitle() != null) {
                if(view.getTitle().indexOf("Xác nhận thanh toán sản phẩm") >= 0)
                    form_loaded = true;
            }
			// Example: 2345 ms logs as 2.34500 secs.
			double elapsed = (System.currentTimeMillis() - startTime) / 1000.0;

			NumberFormat formatter = new DecimalFormat("#0.00000");
			Log.d(TAG, "Webview finished URL: " + url + " in "
					+ formatter.format(elapsed) + " secs");

			super.onPageFinished(view, url);

			mSpinner.dismiss();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
		
		
	}
}
