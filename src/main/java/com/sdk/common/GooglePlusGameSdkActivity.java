package com.sdk.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.peldenia.ddtank.vn.ddtank_vietnam;

import org.cocos2dx.lib.Cocos2dxActivity;

// Signs in with the device's Google account through AccountManager.
public class GooglePlusGameSdkActivity extends BaseActivity {
	private static final String TAG = "GooglePlusGameSdkActivity";
	static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
	private static final String ACCOUNT_TYPE = "com.google";
	private static final String SCOPE = "oauth2:profile email";
	private String mAccountName = null;
	private String mToken = null;

	@Override
	public void initSdk() {
	}

	@Override
	public void login() {
		showLoading();
		Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] { ACCOUNT_TYPE },
				false, null, null, null, null);
		_gameActivity.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_PICK_ACCOUNT) {
			return;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			hideLoading();
			return;
		}
		final Account account = new Account(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME),
				data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
		new Thread(new Runnable() {
			public void run() {
				String token = null;
				try {
					token = AccountManager.get(_gameActivity).blockingGetAuthToken(account, SCOPE, true);
				} catch (Exception e) {
					Log.e(TAG, "getAuthToken", e);
				}
				if (token == null) {
					hideLoading();
					return;
				}
				mAccountName = account.name;
				mToken = token;
				ddtank_vietnam.sendMessage(21);
			}
		}).start();
	}

	public void loginCallback() {
		hideLoading();
		final String name = mAccountName;
		final String token = mToken;
		((Cocos2dxActivity) _gameActivity).runOnGLThread(new Runnable() {
			public void run() {
				try {
					JniCallback.nativeLoginCallback(true, "", token);
					JniCallback.nativeSetUnameJni(name);
				} catch (Throwable e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	@Override
	public void logout() {
		mAccountName = null;
		mToken = null;
		logoutCallback();
	}

	@Override
	public void onDestroy() {
	}
}
