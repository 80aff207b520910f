/*
 * doReturn hands back the shouldReshow flag together with the context, zmt, transaction data and
 * billing listener the form was opened with.
 */
package com.android.zing.directbill.listeners;

import android.content.Context;

import com.android.zing.directbill.DB_BillingListener;
import com.android.zing.directbill.DB_TransData;

/**
 * Told when the user backs out of a payment form, with the state the form was opened with.
 */
public interface OnPaymentFormReturnListener {
	void doReturn(boolean shouldReshow, Context context, String zmt, DB_TransData data, DB_BillingListener listener);
}
