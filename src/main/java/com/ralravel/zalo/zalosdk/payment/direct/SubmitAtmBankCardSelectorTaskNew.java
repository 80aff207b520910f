/*
 * Submits the ATM card: start reads the card fields from the ATM page on the UI thread, then the
 * worker thread posts them with the order. returnCode 2 hands the bank page address to the ATM
 * page; every other answer, null included, goes to the activity's onServerAnswer.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.app.Activity;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Sends the ATM page's card with the order to the payment server: paid, refused, or a bank page to go through. */
public class SubmitAtmBankCardSelectorTaskNew extends PaymentTask<JSONObject> {
	/**
	 * Must be set before start, which reads its fields at once.
	 */
	ATMBankCardInfoPaymentAdapter owner;
	private final Map<String, String> fields = new HashMap<String, String>();

	@Override
	void start(Activity activity) {
		// The fields are read here, before super.start, because execute runs on a worker thread.
		fields.put("channel", "atm");
		fields.put("bankCode", owner.getCurrentBankCode());
		fields.put("cardNumber", text(owner.cardNumber));
		fields.put("cardHolderName", text(owner.cardName));
		fields.put("cardPassword", text(owner.passEditText));
		fields.put("cardMonth", text(owner.cardMonth));
		fields.put("cardYear", text(owner.cardYear));
		super.start(activity);
	}

	/**
	 * Trims whitespace, so a field of spaces counts as empty.
	 */
	static String text(EditText field) {
		return field.getText().toString().trim();
	}

	@Override
	protected JSONObject execute() {
		return post("/v1/submit", owner.info, fields);
	}

	@Override
	protected void onCompleted(JSONObject answer) {
		if (answer != null && answer.optInt("returnCode") == 2) {
			owner.loadSmlPayUrl(answer.optString("url"));
		} else {
			owner.owner.onServerAnswer(answer);
		}
	}
}
