/*
 * Callbacks that report the outcome: SMS handed off, paid, or cancelled.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

/** The app's side of a payment; called on the UI thread, once per payment. */
public interface ZaloPaymentListener {
	void onSMSCallBack(String appTranxId);

	void onComplete(ZaloPaymentWraper paymentWraper);

	void onCancel();
}
