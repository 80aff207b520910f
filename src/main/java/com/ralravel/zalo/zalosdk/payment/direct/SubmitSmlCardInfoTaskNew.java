/*
 * Turns the ATM page's card into a javascript: URL that calls fillCard with the card as one JSON
 * object, then loads that URL in the bank page's web view when the task completes.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import org.json.JSONException;
import org.json.JSONObject;

/** Fills the bank page's card form with the ATM page's card (on the UI thread, no network). */
public class SubmitSmlCardInfoTaskNew extends PaymentTask<String> {
	WebPaymentBridge paymentBridge;
	ATMBankCardInfoPaymentAdapter owner;
	int atmFlag;
	String bankCode;

	@Override
	protected String execute() {
		JSONObject card = new JSONObject();
		try {
			card.put("bankCode", bankCode);
			card.put("cardNumber", SubmitAtmBankCardSelectorTaskNew.text(owner.cardNumber));
			card.put("cardHolderName", SubmitAtmBankCardSelectorTaskNew.text(owner.cardName));
			// Bit 0 of atmFlag adds the password; bit 1 or bit 2 adds month and year. E.g. atmFlag
			// 4 sends month and year without the password, 1 the reverse, 0 only code, number and
			// name.
			if ((atmFlag & 1) != 0) {
				card.put("cardPassword", SubmitAtmBankCardSelectorTaskNew.text(owner.passEditText));
			}
			if ((atmFlag & 6) != 0) {
				card.put("cardMonth", SubmitAtmBankCardSelectorTaskNew.text(owner.cardMonth));
				card.put("cardYear", SubmitAtmBankCardSelectorTaskNew.text(owner.cardYear));
			}
		} catch (JSONException e) {
			// Rethrown unchecked because execute cannot report a failure.
			throw new IllegalStateException(e);
		}
		// The object's toString gives JSON text, which the page reads as a literal argument.
		return "javascript:fillCard(" + card + ")";
	}

	@Override
	protected void onCompleted(String script) {
		paymentBridge.loadUrl(script);
	}
}
