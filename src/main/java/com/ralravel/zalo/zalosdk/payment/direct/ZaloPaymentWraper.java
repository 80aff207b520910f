/*
 * Immutable result given to onComplete: the code, the amount from the server's answer, and the
 * server's order id wrapped in Order.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

/** The result handed back to the app. */
public class ZaloPaymentWraper {
	public final ZaloPaymentResultCode code;
	public final long amount;
	public final Order info;

	/** The payment server's order. */
	public static class Order {
		private final String orderId;

		Order(String orderId) {
			this.orderId = orderId;
		}

		public String getOrderId() {
			return orderId;
		}
	}

	ZaloPaymentWraper(ZaloPaymentResultCode code, long amount, String orderId) {
		this.code = code;
		this.amount = amount;
		this.info = new Order(orderId);
	}
}
