/*
 * Starts native payment dialogs for a transaction and queries transaction status from a billing
 * API. The constructor picks the API and web hosts from the environment and writes the API host
 * and env into static fields that every instance shares. Each request method wraps the app data,
 * appid and transid in a DB_TransData and opens a selector, telco or card dialog, with this object
 * as the callback. onMethodSelected then opens the dialog for the chosen channel, and doReturn can
 * reopen the selector. getTransStatus signs the request fields and hands them to
 * DB_TransRequestAsyncTask, with this object as its AsyncResponse.
 */
package com.android.zing.directbill;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.zing.ZME_Base;
import com.android.zing.ZME_Connection;
import com.android.zing.ZME_Error;
import com.android.zing.ZME_Utils;
import com.android.zing.dbg.DBGHelper;
import com.android.zing.directbill.dialog.DB_PaymentSelectorDialog;
import com.android.zing.directbill.dialog.DB_TelcoDialog;
import com.android.zing.directbill.dialog.DB_ZingCardDialog;
import com.android.zing.directbill.listeners.AsyncResponse;
import com.android.zing.directbill.listeners.OnPaymentFormReturnListener;
import com.android.zing.directbill.listeners.OnPaymentMethodSelectedListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows native payment dialogs for the requested payment channel.
 */
public class DB_DirectBillingNative implements AsyncResponse,
		OnPaymentFormReturnListener, OnPaymentMethodSelectedListener {
	static String devBaseUrl = "https://dev-billing-api.example/api";
	static String sandboxWebUrl = "http://test-billing.example";
	static String prodBaseUrl = "https://billing-api.example/api";
	static String prodWebUrl = "https://billing.example";
	/**
	 * This field is static and each constructor overwrites it, so the last instance created
	 * decides the env that every instance's status request sends.
	 */
	public static String env = "sandbox";// production or sandbox
	/**
	 * This is also static, and getTransStatus builds its endpoint from it.
	 */
	public static String mDBBaseUrl = devBaseUrl;
	/**
	 * Unlike the static fields above, this one is per instance, and only genDataForTestOnly reads
	 * it.
	 */
	private String webUrl = sandboxWebUrl;
	private DB_Environment environment;

	private ZME_Base zmeBase;

	/**
	 * A null environment leaves all three values as they are, including statics set by an earlier
	 * instance.
	 */
	public DB_DirectBillingNative(ZME_Base zmeBase, DB_Environment env) {
		this.environment = env;
		this.zmeBase = zmeBase;
		if (this.environment == DB_Environment.DEVELOPMENT) {
			mDBBaseUrl = devBaseUrl;
			this.webUrl = sandboxWebUrl;
			DB_DirectBillingNative.env = "sandbox";
		} else if (env == DB_Environment.PRODUCTION) {
			mDBBaseUrl = prodBaseUrl;
			this.webUrl = prodWebUrl;
			DB_DirectBillingNative.env = "production";
		}
	}

	@Override
	public void doReturn(boolean shouldReshow, Context activityContext,
			String zmt, DB_TransData data, DB_BillingListener listener) {
		// When shouldReshow is false nothing happens. When it is true, a new selector dialog opens
		// with the same zmt, transaction data and listener.
		if (shouldReshow)

			new DB_PaymentSelectorDialog(activityContext, this, false, zmt,
					this, data, listener).show();

	}

	// for test purpose only
	public DB_RequestData genDataForTestOnly() {
		Log.d("ZME_ASyncGraphAPI", "DB_DirectBillingNative.genDataForTestOnly()");
		DB_RequestData data = new DB_RequestData();
	
		// Uses the web host, not mDBBaseUrl. For example, in PRODUCTION the request goes to the
		// production web host followed by "/test/gendata".
		String requestUrl = this.webUrl + "/test/gendata";
		Log.d("ZME_ASyncGraphAPI", "endpoint: " + requestUrl);
		Object res;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			
			res = ZME_Connection.request(requestUrl, params);
			Log.d("ZME_ASyncGraphAPI", res.toString());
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
		// Errors are only logged, so on failure the fields stay "" from the DB_RequestData
		// constructor.
		return data;
	}

	public void getTransStatus(Activity context, String zmt, String appId,
			String transId, DB_BillingListener billingListener) {

		// For example, in DEVELOPMENT this is the dev API base followed by "/status".
		String endPoint = mDBBaseUrl + "/status";
		String reqdate = ZME_Utils.getRequestDate();

		// reqdate is read once above, so the JSON encoded into sig and the plain form fields below
		// carry the same transid, appid, env and reqdate.
		JSONObject orderData = new JSONObject();
		try {
			orderData.put("transid", transId);
			orderData.put("appid", appId);
			orderData.put("env", env);
			orderData.put("reqdate", reqdate);

			// The key is derived from appId, and DBGHelper uses it to encode the JSON text into
			// sig.
			String aesKey = ZME_Utils.generateAeskeyForPayment(appId);
			String sig = DBGHelper.Instance.doEncode(context, aesKey,
					orderData.toString());

			HashMap<String, String> kv = new HashMap<String, String>();
			kv.put("transid", transId);
			kv.put("appid", appId);
			kv.put("env", env);
			// zmt is sent only in the form and is not part of the signed JSON.
			kv.put("zmt", zmt);
			kv.put("reqdate", reqdate);
			kv.put("sig", sig);

			// The task is started and this method returns without waiting for its result.
			new DB_TransRequestAsyncTask(billingListener, this).execute(
					endPoint, kv);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onMethodSelected(DB_DirectBillChannel method, Context context,
			String zmt, DB_TransData data, DB_BillingListener listener) {
		Log.d("ZME_ASyncGraphAPI",
				"onMethodSelected - channel : " + method.name());
		// Only ZINGCARD and TELCO open a dialog here. Every other channel, including the
		// per-operator telco values, is ignored. These dialogs get true where the direct request
		// methods pass false.
		switch (method) {
		case ZINGCARD:
			new DB_ZingCardDialog(context, this, true, zmt, data, listener)
					.show();
			break;
		case TELCO:
			new DB_TelcoDialog(context, this, true, zmt, data, listener).show();
			break;
		default:
			break;
		}

	}

	@Override
	public void processFinish() {
		// Only logs; nothing else happens here when the status task finishes.
		Log.d("ZME_ASyncGraphAPI", "get trans status finished");

	}

	public void requestAllMethod(String zmt, Activity activityContext,
			String appid, String transid, String appData,
			DB_BillingListener listener) {

		// The DB_TransData constructor takes appData first, then appid and transid.
		DB_TransData data = new DB_TransData(appData, appid, transid);
		new DB_PaymentSelectorDialog(activityContext, this, false, zmt, this,
				data, listener).show();
	}

	/**
	 * requestMobi, requestViettel and requestVina preselect an operator by passing its channel to
	 * DB_TelcoDialog, while requestTelco passes none.
	 */
	public void requestMobi(String zmt, Activity activityContext, String appid,
			String transid, String appData, DB_BillingListener listener) {
		DB_TransData data = new DB_TransData(appData, appid, transid);
		new DB_TelcoDialog(activityContext, this, false, zmt, data,
				DB_DirectBillChannel.TELCO_MOBI, listener).show();
	}

	public void requestTelco(String zmt, Activity activityContext, String appid,
			String transid, String appData, DB_BillingListener listener) {
		DB_TransData data = new DB_TransData(appData, appid, transid);
		new DB_TelcoDialog(activityContext, this, false, zmt, data, listener)
		.show();
	}

	public void requestViettel(String zmt, Activity activityContext,
			String appid, String transid, String appData,
			DB_BillingListener listener) {
		DB_TransData data = new DB_TransData(appData, appid, transid);
		new DB_TelcoDialog(activityContext, this, false, zmt, data,
				DB_DirectBillChannel.TELCO_VIETTEL, listener).show();
	}

	public void requestVina(String zmt, Activity activityContext, String appid,
			String transid, String appData, DB_BillingListener listener) {
		DB_TransData data = new DB_TransData(appData, appid, transid);
		new DB_TelcoDialog(activityContext, this, false, zmt, data,
				DB_DirectBillChannel.TELCO_VINA, listener).show();
	}

	public void requestZingCard(String zmt, Activity activityContext,
			String appid, String transid, String appData,
			DB_BillingListener listener) {
		DB_TransData data = new DB_TransData(appData, appid, transid);
		new DB_ZingCardDialog(activityContext, this, false, zmt, data, listener)
				.show();

	}

}
