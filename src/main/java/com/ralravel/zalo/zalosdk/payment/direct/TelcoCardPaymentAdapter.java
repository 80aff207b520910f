/*
 * Telco card page: initPage finds the serial and PIN fields, and each submit builds a new task
 * that posts them with channel telco to /v1/submit. Empty input is refused with an alert before
 * any task exists, and every server answer, null included, is settled by the activity's
 * onServerAnswer.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.os.Bundle;
import android.widget.EditText;

import com.ralravel.zalo.zalosdk.common.Utils;
import com.ralravel.zalo.zalosdk.resource.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Prepaid telco card page: the card's serial and PIN go to the payment server like an ATM card. */
public class TelcoCardPaymentAdapter extends CommonPaymentAdapter {
	private EditText serial;
	private EditText pin;

	TelcoCardPaymentAdapter(PaymentChannelActivity owner) {
		// No bundle, since the page reads nothing from the launch extras.
		super(owner, null);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.zalosdk_telco_card;
	}

	@Override
	protected String getPageString() {
		return "zalosdk_telco_card";
	}

	@Override
	protected void initPage(Bundle bundle) {
		payment_method_name.setText("Thẻ cào điện thoại");
		serial = (EditText) owner.findViewById(R.id.telco_serial);
		pin = (EditText) owner.findViewById(R.id.telco_pin);
	}

	@Override
	protected PaymentTask<?> getPaymentTask() {
		// A new map on each submit, since post adds the order fields into it.
		final Map<String, String> fields = new HashMap<String, String>();
		fields.put("channel", "telco");
		fields.put("serial", serial.getText().toString().trim());
		fields.put("pin", pin.getText().toString().trim());
		// Checked after trimming, so spaces alone count as missing; returning null keeps the
		// processing dialog hidden.
		if (fields.get("serial").length() == 0 || fields.get("pin").length() == 0) {
			Utils.showAlertDialog(owner, "Vui lòng nhập số serial và mã thẻ", null);
			return null;
		}
		return new PaymentTask<JSONObject>() {
			@Override
			protected JSONObject execute() {
				return post("/v1/submit", info, fields);
			}

			@Override
			protected void onCompleted(JSONObject answer) {
				owner.onServerAnswer(answer);
			}
		};
	}
}
