/*
 * Stand-in for the Facebook Android SDK 3.x: ties sessions and dialogs to an activity's lifecycle.
 * Here login runs without a login activity and no native share dialog is ever presented, so no
 * activity result or pending call has anything to deliver.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	/**
	 * Callback ignored here; the SDK reports session state changes to it.
	 */
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
	}

	public void onDestroy() {
	}
}
