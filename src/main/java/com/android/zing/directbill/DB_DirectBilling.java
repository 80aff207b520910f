/*
 * Builds a billing-page URL from the payment parameters and shows it in a DB_Dialog, taking
 * sandbox or production hosts from the environment given to the constructor. requestBill fills a
 * Bundle, and buildBillingUrl adds fixed platform fields and encodes everything through
 * buildQueryString. The dialog is then shown full screen or in its other form, following the
 * ZME_Base setting. If the calling context lacks the INTERNET permission, an alert with a
 * localized message appears instead. genDataForTestOnly fetches sample request fields from the
 * gateway.
 */
package com.android.zing.directbill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.android.zing.ZME_Base;
import com.android.zing.ZME_Connection;
import com.android.zing.ZME_Error;
import com.android.zing.dialog.DB_Dialog;
import com.android.zing.dbg.lang.MultiLanguage;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Opens the web-based billing page for the requested payment channel.
 */
public class DB_DirectBilling {
	public static final String DB_CLIENT_VERSION = "android-1.0";
	static String sandboxBaseUrl = "http://test-billing.example";
	static String sandboxGatewayUrl = "http://test-billing.example";

	static String prodBaseUrl = "https://billing.example";
	static String prodGatewayUrl = "https://billing.example";

	static String redirectScheme = "udbg://";
	private String baseUrl;
	private DB_Environment environment;
	private String gatewayUrl;

	ZME_Base zmeBase;

	public DB_DirectBilling(ZME_Base zmeBase, DB_Environment env) {
		// The sandbox hosts are the default, so a null environment keeps them.
		this.baseUrl = sandboxBaseUrl;
		this.gatewayUrl = sandboxGatewayUrl;
		this.environment = env;
		this.zmeBase = zmeBase;
		if (this.environment == DB_Environment.DEVELOPMENT) {
			this.baseUrl = sandboxBaseUrl;
			this.gatewayUrl = sandboxGatewayUrl;
		} else if (env == DB_Environment.PRODUCTION) {
			this.baseUrl = prodBaseUrl;
			this.gatewayUrl = prodGatewayUrl;
		}
	}

	// for test purpose only
	public DB_RequestData genDataForTestOnly() {
		DB_RequestData data = new DB_RequestData();
		// For example, in DEVELOPMENT the request goes to the sandbox gateway followed by
		// "/test/gendata".
		String url = this.gatewayUrl+"/test/gendata";
		Object res;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			
			res = ZME_Connection.request(url, params);
			Log.d("ZME_ASyncGraphAPI", res.toString());
			// optString returns "" for missing keys, which matches DB_RequestData's defaults.
			if( res != null){
				JSONObject jsRes = (JSONObject) res;
				data.appId = jsRes.optString("appid");
				data.transID = jsRes.optString("transid");
				data.appData = jsRes.optString("appdata");
			}
		}catch (ZME_Error ex){
			ex.printStackTrace();
			Log.e("ZME_ASyncGraphAPI", "Exception in genDataForTestOnly", ex);
		} catch (Exception e) {
			Log.e("ZME_ASyncGraphAPI", "Exception in genDataForTestOnly", e);
		}
		// Errors are only logged, so on failure the caller gets an object whose fields are all "".
		return data;
	}

	public void requestBill(String zmt, DB_DirectBillChannel directbillMethodType,
			Context activityContext, String appid, String transid,
			String appdata, DB_BillingListener billingListener) {

		try {
			Bundle params = new Bundle();
			// pmcid carries the channel's numeric code as text, for example "2" for TELCO_MOBI.
			params.putString("pmcid",
					directbillMethodType.getType());
			params.putString("appid", appid);
			params.putString("transid", transid);
			params.putString("appdata", appdata);
		
			params.putString("url_redirect",
					DB_DirectBilling.redirectScheme);
			// The zmt argument is sent under the key "mzt".
			params.putString("mzt", zmt);
			String requestUrl = this.buildBillingUrl(params,
					"/chonkenhthanhtoan");
			Log.d("ZME_ASyncGraphAPI", "request URL for ZME_Base: " + requestUrl);
			// This is checked after the URL is built. Without INTERNET no dialog is shown and
			// billingListener gets no callback.
			if (activityContext
					.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
				String errorString = MultiLanguage.getInstance().lang_requireInternet(zmeBase.getCurrentLang());

				AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
				builder.setTitle("Error");
				builder.setMessage(errorString);
				builder.create().show();
			} else {
				// Full screen is the default when zmeBase is null.
				boolean isFullscreen = true;
				if (zmeBase != null)
					isFullscreen = zmeBase.isFullscreen();
				// Full screen uses the four-argument constructor; otherwise true is passed as the
				// extra flag.
				if (isFullscreen)
					new DB_Dialog(activityContext, requestUrl, billingListener,
							zmeBase.getCurrentLang()).show();
				else
					new DB_Dialog(activityContext, requestUrl, billingListener,
							true, zmeBase.getCurrentLang()).show();
			}
		} catch (Exception e) {
			// Any exception is logged and swallowed here, and the listener is not notified.
			Log.e("ZME_ASyncGraphAPI", "Exception in requestBill", e);
		}

	}

	/**
	 * Adds display, platform and ver to the caller's Bundle in place, plus type and appname for
	 * the "/chonkenhthanhtoan" path, then appends the encoded query. If anything throws, the
	 * result is "".
	 */
	private String buildBillingUrl(Bundle params, String controllerMethod) {
		try {
			String endpointUrl = this.baseUrl + controllerMethod;

			params.putString("display",
					"native");
			params.putString("platform",
					"android");
			params.putString("ver",
					DB_DirectBilling.DB_CLIENT_VERSION);

			if (controllerMethod
					.equals("/chonkenhthanhtoan")) {
				
				params.putString("type",
						"user_agent");
				params.putString("appname",
						this.zmeBase.getAppname());
				
				

			}
			return endpointUrl + "?" + buildQueryString(params);

		} catch (Exception e) {
			Log.e("ZME_ASyncGraphAPI",
					"buildBillingRequestUrl: " + e.getMessage());
		}

		return "";
	}

	/**
	 * Joins key=value pairs with "&" in the Bundle's key-set order and encodes both sides with
	 * URLEncoder. For example, appid "a b" becomes "appid=a+b".
	 */
	private static String buildQueryString(Bundle parameters) {
		if (parameters == null)
			return "";
		StringBuilder sb = new StringBuilder();
		// first suppresses the separator before the first pair.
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
	}

}
