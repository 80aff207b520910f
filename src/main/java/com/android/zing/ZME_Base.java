/*
 * Shows a sign-in page in a web dialog and keeps the access token its redirect carries. authorize
 * builds the page URL from the config's environment, api key and language plus the caller's state.
 * The dialog's client intercepts the redirect and stores any token in memory and in private
 * preferences. isSessionValid reads that stored token back, logout clears both copies, and
 * setLanguage writes into the shared config, so later dialogs change language too.
 */
package com.android.zing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.zing.dbg.dialog.DialogUtils;
import com.android.zing.dbg.dialog.ZME_BaseDialog;
import com.android.zing.dbg.lang.LanguageEnum;
import com.android.zing.dbg.lang.MultiLanguage;
import com.android.zing.dialog.ZME_DialogError;

/**
 * Sign-in core: shows the sign-in page for the config's app and keeps the access token the page
 * hands back through its zmconnect:// redirect.
 */
public class ZME_Base {
	/**
	 * Matched by prefix, so any link starting with it ends the flow instead of being loaded.
	 */
	static final String REDIRECT_URI = "zmconnect://oauth";
	private static final String PREFS = "zme-sdk-1.0";
	private static final String PREF_TOKEN = "zme-access-token";

	private final ZME_Config mConfig;
	private String mAccessToken;

	public ZME_Base(ZME_Config config) {
		mConfig = config;
	}

	public void setLanguage(LanguageEnum lang) {
		mConfig.lang = lang;
	}

	public LanguageEnum getCurrentLang() {
		return mConfig.lang;
	}

	public boolean isFullscreen() {
		return mConfig.mFullscreen;
	}

	public String getAppname() {
		return mConfig.mAppname;
	}

	public ZME_Environment getEnvironment() {
		return mConfig.mEnv;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	/**
	 * A token kept from an earlier sign-in is read back from the preferences.
	 */
	public boolean isSessionValid(Activity activity) {
		// Preferences are read only while nothing is in memory, so a token already in memory wins.
		if (mAccessToken == null) {
			mAccessToken = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREF_TOKEN, null);
		}
		return mAccessToken != null;
	}

	public void logout(Activity activity) {
		mAccessToken = null;
		// commit writes synchronously, so a later isSessionValid, even on another instance, finds
		// no token.
		activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(PREF_TOKEN).commit();
	}

	/**
	 * Shows the sign-in page. Its redirect ends in onComplete (a token is kept), onError (the
	 * page's error_code) or, when the dialog is closed, onCancel.
	 */
	public void authorize(Activity activity, String state, ZME_DialogListener listener) {
		// Only PRODUCTION selects the secure address, and every other environment gets the
		// development one. The Uri builder encodes each query value.
		final String url = Uri.parse(mConfig.mEnv == ZME_Environment.PRODUCTION ? "https://oauth.example/authorize" : "http://dev.oauth.example/authorize")
				.buildUpon().appendQueryParameter("api_key", mConfig.mApiKey).appendQueryParameter("redirect_uri", REDIRECT_URI)
				.appendQueryParameter("state", state).appendQueryParameter("lang", mConfig.lang.toString()).build().toString();
		new AuthDialog(activity, url, listener).show();
	}

	private class AuthDialog extends ZME_BaseDialog {
		AuthDialog(final Activity activity, String url, final ZME_DialogListener listener) {
			super(activity, url, !mConfig.mFullscreen, mConfig.lang);
			mUrl = url;
			mWebViewClient = new AuthWebViewClient(activity, listener);
			setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.onCancel();
				}
			});
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mSpinner.setMessage(MultiLanguage.getInstance().lang_connectingZingMe(mLang));
		}

		/**
		 * Turns a dismissal into cancel, which runs the cancel listener set above and so calls
		 * listener.onCancel.
		 */
		@Override
		protected void onDismiss() {
			cancel();
		}

		private class AuthWebViewClient extends WebViewClient {
			private final Activity mActivity;
			private final ZME_DialogListener mListener;

			AuthWebViewClient(Activity activity, ZME_DialogListener listener) {
				mActivity = activity;
				mListener = listener;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every other URL itself.
				if (!url.startsWith(REDIRECT_URI)) {
					return false;
				}
				final Bundle values = DialogUtils.parseUrl(url);
				// The dialog is dismissed before either callback runs.
				dismiss();
				final String errorCode = values.getString("error_code");
				if (errorCode != null) {
					// error_code must be a decimal integer: "102" gives code 102, while a
					// non-numeric value throws NumberFormatException out of this method.
					mListener.onError(new ZME_DialogError(values.getString("error_message"), Integer.parseInt(errorCode), url));
					return true;
				}
				final String token = values.getString("access_token");
				// Without access_token nothing is stored, yet onComplete still gets all the
				// redirect's values.
				if (token != null) {
					mAccessToken = token;
					mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREF_TOKEN, token).commit();
				}
				mListener.onComplete(values);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The spinner shows for each page load and hides in onPageFinished.
				mSpinner.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mSpinner.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A load failure closes the dialog and reports the WebView's code, description and
				// failing URL.
				mSpinner.dismiss();
				dismiss();
				mListener.onError(new ZME_DialogError(description, errorCode, failingUrl));
			}
		}
	}
}
