/*
 * Starts the system camera capture from onCreate and finishes when the camera returns, whatever
 * the result. It finishes at once when no app can handle the capture intent; the returned data is
 * not read here.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/** Card scanner: asks the system camera for a picture of the card, then closes. */
public class CameraActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
		} catch (ActivityNotFoundException e) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		finish();
	}
}
