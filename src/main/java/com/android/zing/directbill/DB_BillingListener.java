package com.android.zing.directbill;

import com.android.zing.dialog.ZME_DialogError;

/**
 * Set of callbacks the SDK can make to the application on various billing
 * events.
 */
public interface DB_BillingListener {

	public void onBillingComplete(String transId, String appTransId,
			DB_DirectBillChannel channel, String grossAmount, String netAmount);

	public void onPaymentComplete(String transId, DB_DirectBillChannel channel, String grossAmount,
			String netAmount);

	public void onBillingError(String errorCode, String errorMessage,
			String transId, String appTransId);

	public void onError(ZME_DialogError e);

	public void onBillingCancel();

}
