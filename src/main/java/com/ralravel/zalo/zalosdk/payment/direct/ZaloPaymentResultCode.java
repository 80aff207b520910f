/*
 * Result codes; only the success value exists, used for a paid order.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

public enum ZaloPaymentResultCode {
	ZAC_RESULTCODE_SUCCESS
}
