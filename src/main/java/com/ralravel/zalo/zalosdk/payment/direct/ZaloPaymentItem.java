/*
 * One order line; post sends its four fields as one JSON object.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

/** One line of an order; part of the mac input. */
public class ZaloPaymentItem {
	public String itemID;
	public String itemName;
	public long itemPrice;
	public int itemQuantity;
}
