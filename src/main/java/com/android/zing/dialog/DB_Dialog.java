/*
 * Adapts the dbg billing dialog to directbill. Both constructors wrap the directbill listener in a
 * dbg listener that forwards each callback, and channels are converted by their type code.
 */
package com.android.zing.dialog;

import android.content.Context;

import com.android.zing.dbg.lang.LanguageEnum;
import com.android.zing.directbill.DB_BillingListener;
import com.android.zing.directbill.DB_DirectBillChannel;

/**
 * The web billing dialog for directbill: the dbg dialog, its page results handed on to a
 * directbill listener.
 */
public class DB_Dialog extends com.android.zing.dbg.dialog.DB_Dialog {

	public DB_Dialog(Context context, String url, DB_BillingListener listener, LanguageEnum lang) {
		super(context, url, relay(listener), lang);
	}

	public DB_Dialog(Context context, String url, DB_BillingListener listener, boolean hasPadding, LanguageEnum lang) {
		super(context, url, relay(listener), hasPadding, lang);
	}

	/**
	 * Null stays null, so the dbg dialog gets no listener rather than a wrapper around null.
	 */
	private static com.android.zing.dbg.DB_BillingListener relay(final DB_BillingListener listener) {
		if (listener == null) {
			return null;
		}
		return new com.android.zing.dbg.DB_BillingListener() {
			@Override
			public void onBillingWaiting(String transId) {
				// directbill's listener has no waiting callback: the outcome is read later with
				// DB_DirectBillingNative.getTransStatus.
			}

			@Override
			public void onBillingComplete(String transId, String appTransId, com.android.zing.dbg.DB_DirectBillChannel channel, String grossAmount, String netAmount) {
				// The dbg channel is mapped to the directbill channel with the same type; channel
				// must not be null here.
				listener.onBillingComplete(transId, appTransId, DB_DirectBillChannel.getValueOf(channel.getType()), grossAmount, netAmount);
			}

			@Override
			public void onBillingError(String errorCode, String errorMessage, String transId, String appTransId) {
				// The arguments pass through unchanged and in the same order.
				listener.onBillingError(errorCode, errorMessage, transId, appTransId);
			}

			@Override
			public void onBillingCancel() {
				listener.onBillingCancel();
			}

			@Override
			public void onError(ZME_DialogError error) {
				listener.onError(error);
			}
		};
	}
}
