/*
 * Base of every server round trip: start runs execute on a new thread and posts onCompleted to the
 * given activity's UI thread. post is the shared request that adds the order's fields and mac to a
 * channel's own fields, then parses the answer.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.app.Activity;

import com.android.zing.ZME_Connection;
import com.ralravel.zalo.devicetrackingsdk.Log;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** A step of a payment: execute() off the UI thread, then onCompleted() with its result on the UI thread. */
public abstract class PaymentTask<T> {
	/**
	 * Base address; callers append paths such as /v1/submit, and the web bridge builds its return
	 * address from it.
	 */
	static final String SERVER = "https://payment.zalosdk.example";

	protected abstract T execute();

	protected abstract void onCompleted(T result);

	void start(final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An exception thrown by execute ends the thread, and onCompleted is then never
				// called.
				final T result = execute();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onCompleted(result);
					}
				});
			}
		}).start();
	}

	/** Posts the order, its mac and the fields to the payment server: its JSON answer, or null when it cannot be had. */
	static JSONObject post(String path, ZaloPaymentInfo info, Map<String, String> fields) {
		try {
			JSONArray items = new JSONArray();
			// A null item list is sent as an empty JSON array, "[]".
			if (info.items != null) {
				for (ZaloPaymentItem item : info.items) {
					items.put(new JSONObject().put("itemID", item.itemID).put("itemName", item.itemName)
							.put("itemPrice", item.itemPrice).put("itemQuantity", item.itemQuantity));
				}
			}
			// Writes into the caller's map, so order fields overwrite any channel field of the
			// same name and the map keeps them afterwards.
			fields.put("appID", String.valueOf(info.appID));
			fields.put("appTranxID", info.appTranxID);
			fields.put("appUser", info.appUser);
			fields.put("appTime", String.valueOf(info.appTime));
			fields.put("amount", String.valueOf(info.amount));
			fields.put("description", info.description);
			fields.put("embedData", info.embedData);
			fields.put("items", items.toString());
			fields.put("mac", info.mac);
			return new JSONObject(ZME_Connection.doRequest(SERVER + path, fields));
		} catch (Exception e) {
			// Any failure, network or JSON, becomes null, which the pages treat as no connection.
			Log.e("PaymentTask", String.valueOf(e));
			return null;
		}
	}
}
