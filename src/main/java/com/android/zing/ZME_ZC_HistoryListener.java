/*
 * There are two outcomes: onViewComplete, or onError carrying the dialog's message, code and
 * failing URL.
 */
package com.android.zing;

import com.android.zing.dialog.ZME_DialogError;

/**
 * Callback of the credits-history web dialog.
 */
public interface ZME_ZC_HistoryListener {
	void onViewComplete();

	void onError(ZME_DialogError error);
}
