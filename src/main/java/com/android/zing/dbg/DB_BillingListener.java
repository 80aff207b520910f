/*
 * Callbacks for one billing attempt: waiting, completion with channel and amounts, error with code
 * and message, user cancel, and dialog errors.
 */
package com.android.zing.dbg;

import com.android.zing.dialog.ZME_DialogError;

public interface DB_BillingListener {
	void onBillingWaiting(String transId);
	void onBillingComplete(String transId, String appTransId, DB_DirectBillChannel channel, String grossAmount, String netAmount);
	void onBillingError(String errorCode, String errorMessage, String transId, String appTransId);
	void onBillingCancel();
	
	void onError(ZME_DialogError error);
}
