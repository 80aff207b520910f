/*
 * The chosen channel arrives together with the flow's context, zmt, transaction data and billing
 * listener.
 */
package com.android.zing.directbill.listeners;

import android.content.Context;

import com.android.zing.directbill.DB_BillingListener;
import com.android.zing.directbill.DB_DirectBillChannel;
import com.android.zing.directbill.DB_TransData;

/**
 * Told which payment method the user picked in the method selector.
 */
public interface OnPaymentMethodSelectedListener {
	void onMethodSelected(DB_DirectBillChannel method, Context context, String zmt, DB_TransData data, DB_BillingListener listener);
}
