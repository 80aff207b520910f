/*
 * Shared holder of the current order, listener and option. Either pay overload stores them and
 * starts PaymentChannelActivity, and the pages read them back from Instance. A new pay call
 * replaces the stored values even while an earlier payment is still open.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.app.Activity;
import android.content.Intent;

/** Entry point: keeps the order and the listener, and opens the payment pages. */
public enum ZaloPaymentService {
	Instance;

	public enum PaymentMethodType {
		SMS, ATM, REDEEM_CODE, ZING_XU, GOOGLE_WALLET, TELCO_CARD
	}

	ZaloPaymentInfo info;
	ZaloPaymentListener listener;
	ZaloPaymentOption option;

	/** Opens the page of one channel. */
	public void pay(Activity activity, PaymentMethodType type, ZaloPaymentInfo info, ZaloPaymentListener listener) {
		// No option here; the activity opens the given channel directly and never reads option.
		start(activity, info, null, listener, type);
	}

	/** Opens the list of the channels the option leaves. */
	public void pay(Activity activity, ZaloPaymentInfo info, ZaloPaymentOption option, ZaloPaymentListener listener) {
		start(activity, info, option, listener, null);
	}

	private void start(Activity activity, ZaloPaymentInfo info, ZaloPaymentOption option, ZaloPaymentListener listener, PaymentMethodType type) {
		this.info = info;
		this.option = option;
		this.listener = listener;
		Intent intent = new Intent(activity, PaymentChannelActivity.class);
		if (type != null) {
			// Sent as the enum name so the activity can rebuild it with valueOf.
			intent.putExtra(PaymentChannelActivity.EXTRA_METHOD, type.name());
		}
		activity.startActivity(intent);
	}
}
