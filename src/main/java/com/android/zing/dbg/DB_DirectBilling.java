/*
 * Starts a payment by opening a web dialog aimed at a billing URL built from the caller's ids. The
 * constructor checks its arguments, picks production or development endpoints from the config,
 * then loads two local identifiers and reports a hit. requestBill puts channel and transaction
 * fields into a Bundle, buildBillingRequestUrl adds client fields, and encodeUrl turns them into a
 * query string. The URL, with sPi sent as mzt, goes to DB_Dialog along with the listener.
 * genDataForTestOnly fetches sample ids from a separate endpoint.
 */
package com.android.zing.dbg;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.android.zing.ZME_Connection;
import com.android.zing.ZME_Error;
import com.android.zing.ZME_Utils;
import com.android.zing.dbg.dialog.DB_Dialog;
import com.android.zing.dbg.lang.LanguageEnum;
import com.android.zing.dbg.lang.MultiLanguage;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class DB_DirectBilling {
	static String PRODUCTION_DB_BASE_URL = "https://billing.example";
	static String PRODUCTION_DB_GENDATA_URL = "https://billing.example";

	static String DEVELOPMENT_DB_BASE_URL = "http://sandbox.billing.example";
	static String DEVELOPMENT_DB_GENDATA_URL = "http://sandbox.billing.example";

	/**
	 * Sent as url_redirect so the billing page has a return target.
	 */
	static String DB_SCHEMA = "udbg://";

	private static final String TAG = "ZDB";

	/**
	 * Starts on development, so a null mEnv keeps the development endpoints.
	 */
	private String mDBBaseUrl = DEVELOPMENT_DB_BASE_URL;
	private String mDBGenDataURL = DEVELOPMENT_DB_GENDATA_URL;

	private static final String BILLING_REQUEST = "/chonkenhthanhtoan";
	private static final String GENDATA_REQUEST = "/test/gendata";

	public static final String DB_PLATFORM = "android";
	public static final String DB_CLIENT_VERSION = "dbg-1.0";

	private final Context mCtx;
	private DB_Config mConfig;

	/**
	 * Both are filled once by loadIdsAndSendHit; sPi is what getMzt hands to each bill request.
	 */
	private String sPk = "";
	private String sPi = "";

	/**
	 * A null appIdOfDirectBilling throws, but an empty string is accepted and ends up in the
	 * appname.
	 */
	public DB_DirectBilling(Context context, DB_Config config) {
		if (context == null) {
			throw new IllegalArgumentException("Context null");
		}

		if (config == null) {
			throw new IllegalArgumentException("DB Config null");
		}

		if (config.appIdOfDirectBilling == null) {
			throw new IllegalArgumentException("appIdOfDirectBilling empty");
		}

		this.mCtx = context;
		this.mConfig = config;

		if (mConfig.mEnv == DB_Environment.DEVELOPMENT) {
			mDBBaseUrl = DEVELOPMENT_DB_BASE_URL;
			mDBGenDataURL = DEVELOPMENT_DB_GENDATA_URL;
		} else if (mConfig.mEnv == DB_Environment.PRODUCTION) {
			mDBBaseUrl = PRODUCTION_DB_BASE_URL;
			mDBGenDataURL = PRODUCTION_DB_GENDATA_URL;
		}

		// Must come after mConfig is set, because getAppname reads it.
		loadIdsAndSendHit(context);
	}

	/* method gen appid transid for test only */
	public DB_RequestData genDataForTestOnly() {
		// Any failure, including a reply that is not a JSONObject, is logged and leaves every
		// field of ret as "".
		DB_RequestData ret = new DB_RequestData();
		String url = mDBGenDataURL + GENDATA_REQUEST;
		HashMap<String, String> params = new HashMap<String, String>();

		try {
			Object obj = ZME_Connection.request(url, params);
			Log.d(TAG, obj.toString());
			if (obj != null) {
				JSONObject json = (JSONObject) obj;
				ret.appId = json.optString("appid");
				ret.transID = json.optString("transid");
				ret.appData = json.optString("appdata");
			}
		} catch (ZME_Error e) {
			e.printStackTrace();
			Log.e(TAG, "Exception in genDataForTestOnly", e);
		} catch (Exception e) {
			Log.e(TAG, "Exception in genDataForTestOnly", e);
		}

		return ret;
	}

	/**
	 * Exceptions are logged and swallowed, and the listener gets no callback in that case.
	 */
	public void requestBill(DB_DirectBillChannel billType, Context context,
			String appId, String transID, String appData,
			DB_BillingListener listener) {

		try {
			_requestBill(getMzt(), billType, context, appId, transID, appData,
					listener);
		} catch (Exception ex) {
			Log.e(TAG, "Exception in requestBill", ex);
		}
	}

	private void _requestBill(final String mzt, DB_DirectBillChannel billType,
			final Context context, final String appId, final String transID,
			final String appData, final DB_BillingListener listener) {

		Bundle params = new Bundle();

		// Example: TELCO_VINA gives pmcid "3".
		params.putString("pmcid", billType.getType());
		params.putString("appid", appId);
		params.putString("transid", transID);
		params.putString("appdata", appData);
		params.putString("url_redirect", DB_SCHEMA);
		params.putString("mzt", mzt);

		String requestUrl = buildBillingRequestUrl(params, BILLING_REQUEST);
		Log.d(TAG, "request URL for ZME_Base: " + requestUrl);

		// Without INTERNET permission only an alert in Vietnamese is shown, and the listener is
		// never called.
		if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			showAlert(context, "Error", MultiLanguage.getInstance()
					.lang_requireInternet(LanguageEnum.VI));
		} else {
			// The non-fullscreen path passes an extra true argument to DB_Dialog.
			if (isFullscreen()) {

				new DB_Dialog(context, requestUrl, listener, getCurrentLang())
						.show();
			} else {

				new DB_Dialog(context, requestUrl, listener, true,
						getCurrentLang()).show();
			}
		}
	}

	/**
	 * Adds fields to the Bundle it is given, then returns, for example, mDBBaseUrl +
	 * "/chonkenhthanhtoan?pmcid=3&..."; any exception yields "".
	 */
	private String buildBillingRequestUrl(Bundle parameters, String action) {
		String ret = "";
		try {

			String endpoint = mDBBaseUrl + action;

			parameters.putString("display", "native");
			parameters.putString("platform", DB_PLATFORM);
			parameters.putString("ver", DB_CLIENT_VERSION);
			if (action.equals(BILLING_REQUEST)) {
				parameters.putString("type", "user_agent");
				parameters.putString("appname", this.mConfig.appIdOfDirectBilling);
			}

			ret = endpoint + "?" + encodeUrl(parameters);
		} catch (Exception e) {
			Log.e(TAG, "buildBillingRequestUrl: " + e.getMessage());
		}

		return ret;
	}

	private void showAlert(Context context, String title, String text) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(text);
		alertBuilder.create().show();
	}

	/**
	 * Keys follow the Bundle's keySet order, which is not fixed. URLEncoder.encode(String) uses
	 * the platform charset and turns a space into '+', so {"a": "x y"} becomes "a=x+y". A null
	 * value, such as a null appData, makes it throw, and buildBillingRequestUrl catches that and
	 * returns "".
	 */
	private String encodeUrl(Bundle parameters) {
		if (parameters != null) {
			StringBuilder sb = new StringBuilder();

			boolean first = true;
			for (String key : parameters.keySet()) {
				if (first)
					first = false;
				else
					sb.append("&");
				sb.append(URLEncoder.encode(key) + "="
						+ URLEncoder.encode(parameters.getString(key)));
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	private boolean isFullscreen() {
		if (this.mConfig == null) {
			return false;
		}
		return this.mConfig.isFullScreen;
	}

	/**
	 * Always Vietnamese, for both the dialog and the permission alert.
	 */
	private LanguageEnum getCurrentLang() {
		return LanguageEnum.VI;
	}

	/**
	 * Only fills fields that are null or empty; the single call from the constructor therefore
	 * always loads both, then reports a hit under getAppname.
	 */
	private void loadIdsAndSendHit(Context context) {
		if (context != null
				&& (this.sPk == null || this.sPk.equals("") == true)) {
			this.sPk = getPkFromLocal(context);
		}

		if (context != null
				&& (this.sPi == null || this.sPi.equals("") == true)) {
			this.sPi = getPiFromLocal(context);
		}

		Log.d(TAG, "pk=" + this.sPk + "-pi=" + this.sPi);
		ZME_MZT_ServiceManager.getInstance(context).sendH(context, getAppname(),
				"");
	}

	/**
	 * Returns null when ZME_Utils.getPk has nothing; getsPk turns that null into "".
	 */
	private String getPkFromLocal(Context context) {
		String ret = null;
		String key = ZME_Utils.getPk(getAppname(), context);
		if (key != null) {
			ret = key;
		}

		return ret;
	}

	private String getPiFromLocal(Context context) {
		return ZME_MZT.getmzt(context);
	}

	/**
	 * Example: PRODUCTION with app id "123" gives "dbg:l:123"; any other environment uses "d".
	 */
	private String getAppname() {
		String app = "dbg";
		String mode = (this.mConfig.mEnv == DB_Environment.PRODUCTION ? "l"
				: "d");
		return app + ":" + mode + ":" + this.mConfig.appIdOfDirectBilling;
	}

	private String getsPk() {
		return (this.sPk == null ? "" : this.sPk);
	}

	public String getMzt() {
		return getsPi();
	}

	private String getsPi() {
		return (this.sPi == null ? "" : this.sPi);
	}
}
