package com.sdk.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import com.peldenia.mwork.vn.R;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class BaseActivity {
	protected static Activity _gameActivity;
	private static ProgressDialog _loading;

	public static void setCurrentActivity(final Activity activity) {
		_gameActivity = activity;
	}

	public void showLoading() {
		final Activity activity = _gameActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (_loading != null)
					_loading.dismiss();
				_loading = ProgressDialog.show(activity, null,
						activity.getString(R.string.loading), true, false);
			}
		});
	}

	public void hideLoading() {
		_gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (_loading != null) {
					_loading.dismiss();
					_loading = null;
				}
			}
		});
	}

	// Tells the engine that the sign-out is done, on the GL thread.
	protected void logoutCallback() {
		((Cocos2dxActivity) _gameActivity).runOnGLThread(new Runnable() {
			public void run() {
				try {
					JniCallback.nativeLogoutSdkCallback(true);
				} catch (Throwable e) {
					Log.e("BaseActivity", e.getMessage(), e);
				}
			}
		});
	}

	// Sharing and invites hand the link and text to Android's share chooser.
	public void sharing(SDKSharingVO sdkSharingVO) {
		startShareChooser(sdkSharingVO._name, (sdkSharingVO._description + "\n" + sdkSharingVO._link).trim());
	}

	public void inviteFriends(SDKSharingVO sdkSharingVO) {
		startShareChooser(null, (sdkSharingVO._inviteMessage + "\n" + sdkSharingVO._link).trim());
	}

	private void startShareChooser(String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		_gameActivity.startActivity(Intent.createChooser(intent, null));
	}

	public abstract void initSdk();

	public abstract void login();

	public abstract void logout();

	public abstract void onDestroy();

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public void getFaceBookListAsyn(int type) {
	}

	public void sendRequest(String to, String inviteMessage, String gameName) {
	}

	public void deleteRequest() {
	}
}
