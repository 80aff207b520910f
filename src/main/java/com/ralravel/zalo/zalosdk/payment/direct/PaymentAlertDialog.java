/*
 * Wraps AlertDialog so a page can show a message and learn when OK is pressed; hideOkButton
 * affects every later showAlert call.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** A payment page's message box. */
public class PaymentAlertDialog {
	public interface OnOkListener {
		void onOK();
	}

	private final Activity owner;
	private final OnOkListener listener;
	/**
	 * False by default, so the OK button shows until hidden.
	 */
	private boolean hideOk;

	public PaymentAlertDialog(Activity owner, OnOkListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	/** Without its OK button the message is left by back only. */
	public void hideOkButton(boolean hide) {
		hideOk = hide;
	}

	public void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(owner).setMessage(message);
		if (!hideOk) {
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The OK button still closes the dialog when there is no listener.
					if (listener != null) {
						listener.onOK();
					}
				}
			});
		}
		builder.show();
	}
}
