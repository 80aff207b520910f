/*
 * Static slot for the web bridge, which WebPagePaymentAdapter reads when it starts.
 */
package com.ralravel.zalo.zalosdk.resource;

import com.ralravel.zalo.zalosdk.payment.direct.WebPaymentBridge;

/** Hands the bank page's web view from one payment page to the next. */
public class GlobalData {
	public static WebPaymentBridge paymentBridge;
}
