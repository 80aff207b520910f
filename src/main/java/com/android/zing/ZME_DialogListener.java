/*
 * Receives a dialog's outcome: a result bundle, a dialog error, a ZME_Error, or cancellation.
 */
package com.android.zing;

import android.os.Bundle;

import com.android.zing.dialog.ZME_DialogError;

public interface ZME_DialogListener {
	public void onComplete(Bundle values);
	public void onError(ZME_DialogError e);
	public void onZmeError(ZME_Error e);
	public void onCancel();
}
