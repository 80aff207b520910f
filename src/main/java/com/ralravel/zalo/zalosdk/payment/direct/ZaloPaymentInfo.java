/*
 * Order record the app fills before calling pay; PaymentTask.post sends its fields and mac, and
 * the pages show amount.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import java.util.List;

/** An order as the app fills it and signs it (mac). */
public class ZaloPaymentInfo {
	/** Channels on which the card scanner is turned off. */
	public enum OCROffOnChannel {
		ATM
	}

	public long appID;
	public String appTranxID;
	public String appUser;
	public long appTime;
	public long amount;
	public long suggestAmount;
	public String description;
	public String embedData;
	public String displayInfo;
	/**
	 * May be null; post then sends an empty item array.
	 */
	public List<ZaloPaymentItem> items;
	public String mac;
	public OCROffOnChannel ocrOffOnChannel;
}
