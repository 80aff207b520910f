/*
 * Builds payment pages: create gives a channel's first page for the activity to show, and
 * nextAdapter moves from a page to the web page.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

/** Makes the payment pages. */
public class PaymentAdapterFactory {
	/** The first page of a channel; null for a channel this SDK does not serve. */
	static CommonPaymentAdapter create(PaymentChannelActivity owner, ZaloPaymentService.PaymentMethodType type) {
		switch (type) {
		case ATM:
			// The ATM page gets the activity's launch extras as its bundle.
			return new ATMBankCardInfoPaymentAdapter(owner, owner.getIntent().getExtras());
		case TELCO_CARD:
			return new TelcoCardPaymentAdapter(owner);
		default:
			return null;
		}
	}

	/** Moves the activity of the current page to page pageId (11: the bank's web page). */
	public static CommonPaymentAdapter nextAdapter(CommonPaymentAdapter current, int pageId) {
		// Any other pageId builds nothing and leaves the current page showing.
		CommonPaymentAdapter next = pageId == 11 ? new WebPagePaymentAdapter(current.owner) : null;
		if (next != null) {
			current.owner.show(next);
		}
		return next;
	}
}
