package com.sdk.common;

import android.content.Intent;
import android.util.Log;

import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ZaloGameSdkActivity extends BaseActivity {
	private static final String TAG = "ZaloGameSdkActivity";

	@Override
	public void initSdk() {
	}

	@Override
	public void login() {
		showLoading();
		ZaloOAuth.Instance.authenticate(_gameActivity, new ZaloOAuth.OAuthCompleteListener() {
			@Override
			public void onAuthenComplete(String uid, final String oauthCode) {
				((Cocos2dxActivity) _gameActivity).runOnGLThread(new Runnable() {
					@Override
					public void run() {
						try {
							JniCallback.nativeLoginCallback(true, "", oauthCode);
						} catch (Throwable e) {
							Log.e(TAG, e.getMessage(), e);
						}
					}
				});
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ZaloOAuth.Instance.onActivityResult(_gameActivity, requestCode, resultCode, data)) {
			hideLoading();
		}
	}

	@Override
	public void logout() {
		ZaloOAuth.Instance.unauthenticate();
		logoutCallback();
	}

	@Override
	public void onDestroy() {
	}
}
