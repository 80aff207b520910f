package com.android.zing.dbg;

import com.android.zing.dialog.ZME_DialogError;

public interface DB_BillingListener {
	void onBillingWaiting(String response);
	void onBillingComplete(String appid, String transid, DB_DirectBillChannel pmcid, String appdata, String responsetext);
	void onBillingError(String errorCode, String errordescription, String appdata, String message);
	void onBillingCancel();
	
	void onError(ZME_DialogError error);
}
