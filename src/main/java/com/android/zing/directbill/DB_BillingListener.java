package com.android.zing.directbill;

import com.android.zing.dialog.ZME_DialogError;

/**
 * Set of callbacks the SDK can make to the application on various billing
 * events.
 */
public interface DB_BillingListener {

	public void onBillingComplete(String paymentchannel, String appid,
			DB_DirectBillChannel pmcid, String transid, String appdata);

	public void onPaymentComplete(String paymentchannel, DB_DirectBillChannel pmcid, String transid,
			String appdata);

	/**
	 * Unlike the other callbacks, the channel id arrives here as a string rather than a
	 * DB_DirectBillChannel.
	 */
	public void onBillingError(String paymentchannel, String pmcid,
			String transid, String appdata);

	public void onError(ZME_DialogError e);

	public void onBillingCancel();

}
