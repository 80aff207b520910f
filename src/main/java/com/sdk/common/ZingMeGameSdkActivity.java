/*
 * Connects the game to the Zing Me SDK for login, logout, profile lookup, inviting and sharing,
 * and reports results to the Cocos2d-x native side through JniCallback on the GL thread. initSdk
 * builds the shared mBase and its API wrappers once, and every other call depends on them. A valid
 * login posts the access token to native code and starts fetchUserInfo. That sends the username to
 * native code, stores the user id and posts a message to the handler that maps the guest account.
 * m_isLogined ties login to logout, so a logout is reported only after a completed login, while
 * invite and share start social requests whose responses are ignored.
 */
package com.sdk.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.zing.ZME_Base;
import com.android.zing.ZME_Config;
import com.android.zing.ZME_DialogListener;
import com.android.zing.ZME_Environment;
import com.android.zing.ZME_Error;
import com.android.zing.api.ZME_ASyncGraphAPI;
import com.android.zing.api.ZME_Me;
import com.android.zing.api.ZME_Social;
import com.android.zing.dialog.ZME_DialogError;
import com.android.zing.directbill.DB_DirectBillingNative;
import com.android.zing.directbill.DB_Environment;
import com.android.zing.dbg.lang.LanguageEnum;
import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.SecureRandom;

import org.apache.http.HttpException;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class ZingMeGameSdkActivity extends BaseActivity {
	private String TAG = "ZingMeGameSdkActivity";
	/**
	 * Static, so one WebViewActivity reference is shared across all instances through the
	 * accessors at the end.
	 */
	private static WebViewActivity webviewActivity;
	private static final ZME_Environment ZM_Env = ZME_Environment.PRODUCTION;
	/**
	 * mConfig and mBase are static and built by init; login, logout and the API wrappers all go
	 * through mBase, so initSdk must run first.
	 */
	private static ZME_Config mConfig = null;
	private static ZME_Base mBase = null;
	/**
	 * Null until init runs, which fetchUserInfo checks before calling getInfo.
	 */
	private ZME_Me mAsyncMe;
	private ZME_Social mAsyncSocial;
	/**
	 * Set from the id field of the fetched profile and read by the handler when it maps the guest
	 * account; empty when the profile has no id.
	 */
	private String m_userid;

	private boolean m_initSuccess = false;
	/**
	 * True only from a valid login's GL-thread callback until the next login or logout; logout
	 * uses it to decide whether to notify native code.
	 */
	private boolean m_isLogined = false;

	DB_DirectBillingNative mDirectBilling = null;

	/**
	 * new Handler() binds to the Looper of the thread that constructs this object, so mapGuest
	 * runs there rather than inside the getInfo callback that posts the message.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 500000: user info fetched after login
			if (msg.what == 500000) {
				MTO_BootStrapHelper.mapGuest(m_userid, 18);
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Each object after mBase is built from it, so mBase must come first; calling init again
	 * replaces all of the shared objects.
	 */
	public void init() {
		mConfig = new ZME_Config("YOUR_API_KEY",
				"YOUR_SECRET_KEY",
				"YOUR_CALLBACK_KEY", ZM_Env, true, true);
		mBase = new ZME_Base(mConfig);
		mBase.setLanguage(LanguageEnum.EN);
		mAsyncMe = new ZME_Me(mBase); // for call api me
		mAsyncSocial = new ZME_Social(mBase); // for call social api;

		m_initSuccess = true;

		mDirectBilling = new DB_DirectBillingNative(mBase,DB_Environment.PRODUCTION);
	}

	/**
	 * Runs init at most once per instance. m_initSuccess is per instance while mBase is static, so
	 * a second instance would rebuild the shared objects.
	 */
	@Override
	public void initSdk() {
		if (!m_initSuccess) {
			init();
			m_initSuccess = true;
		}
	}

	public ZME_Social getZME_Social() {
		return mAsyncSocial;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void login() {
		// Cleared first, so a logout while this authorization is pending does not report a logout
		// to native code.
		m_isLogined = false;
		Log.d(TAG, "login callback...");
		showLoading();
		// A fresh random value per request, e.g. "0.7314...", passed as the authorization state.
		String state = Double.toString(new SecureRandom().nextDouble());
			mBase.authorize(_gameActivity, state , new ZME_DialogListener() {
	
			// Only the loading indicator is cleared; native code is never told about this failure,
			// nor about a cancel.
			@Override
			public void onZmeError(ZME_Error error) {
				hideLoading();
			}
			
			@Override
			public void onError(ZME_DialogError e) {
				// Any other error code only hides the loading indicator.
				hideLoading();
				
				// session no longer valid: log out
				if (e.getErrorCode() == -6
						|| e.getErrorCode() == -2
						|| e.getErrorCode() == -5) {
					mBase.logout(_gameActivity);
				}
			}

			@Override
			public void onComplete(Bundle values) {
				hideLoading();
				// If the session is not valid after completion, nothing is reported to native
				// code.
				if (mBase.isSessionValid(_gameActivity)) {
					// Read now and captured by the runnable, so the GL thread gets the token from
					// the moment authorization completed.
					final String accessToken = mBase.getAccessToken();
					// fetchUserInfo is asynchronous, so the login callback below can reach native
					// code before the username and user id arrive.
					fetchUserInfo(true);
					((Cocos2dxActivity) _gameActivity)
							.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									try {
										m_isLogined = true;
										JniCallback.nativeLoginCallback(true, "", accessToken);
									} catch (Throwable e) {
										Log.e(TAG, e.getMessage(), e);
									}
								}
							});
				}
			}

			@Override
			public void onCancel() {
				hideLoading();
			}
		});
		Log.d(TAG, "login callback end ...");
	}

	/**
	 * isLogin only decides whether the user id is also submitted to ZaloOAuth; the username is
	 * always sent to native code and the guest mapping is always queued.
	 */
	public void fetchUserInfo(final boolean isLogin) {

		if (mAsyncMe != null) {
			mAsyncMe.getInfo(_gameActivity, null, new ZME_ASyncGraphAPI.RequestListener() {
				@Override
				public void onComplete(final Object obj) {

					try {
						// The class must be exactly JSONObject; a subclass or any other response
						// type is dropped without reaching native code.
						if (obj == null
								|| obj.getClass() != JSONObject.class) {
							return;
						}

						final JSONObject meinfo = (JSONObject) obj;
						JniCallback.nativeSetUnameJni(meinfo.optString(
								"username", ""));
						// optString turns a missing id into an empty string, which is then what
						// the handler maps.
						m_userid = meinfo.optString("id", "");
						// The mapping runs later on the handler's thread and reads m_userid then,
						// so it sees whatever id is stored when the message is handled.
						handler.sendEmptyMessage(500000);
						if(isLogin){
							ZaloOAuth.Instance.submitAppUserData(m_userid, "4", "", "", null);
						}
					} catch (Exception ex) {
						Log.e(TAG,
								"Exception in MeInfoRequestListener.onComplete",
								ex);
					}
				}

				@Override
				public void onZmeError(ZME_Error error) {
					// The error code is read and discarded, so a failed fetch leaves m_userid and
					// the native username unchanged.
					error.getErrorCode();
				}

				@Override
				public void onCancelUpload() {
				}

				@Override
				public void onFileNotFoundException(
						FileNotFoundException e) {
				}

				@Override
				public void onHttpException(HttpException e) {
				}

				@Override
				public void onIOException(IOException e) {
				}

				@Override
				public void onJsonException(JSONException e) {
				}

				@Override
				public void onMalformedURLException(
						MalformedURLException e) {
				}

				@Override
				public void onNullPointerException(
						NullPointerException e) {
				}

				@Override
				public int onProgress(int percent) {
					return 0;
				}

				@Override
				public void onProgressError(String err) {
				}

				@Override
				public void onProgressFinished() {
				}

				@Override
				public void onProgressStarted(long totalBytes) {
				}
			});
		}
	}

	public void createFloatButton() {
	}

	public void showFloatButton(boolean isShow) {
	}

	/**
	 * The SDK session is always ended, but native code hears of it only if a login had completed.
	 * The flag is cleared before posting, so repeated calls notify only once.
	 */
	@Override
	public void logout() {
		mBase.logout(_gameActivity);
		if (m_isLogined) {
			m_isLogined = false;
			((Cocos2dxActivity) _gameActivity).runOnGLThread(new Runnable() {
				@Override
				public void run() {
					try {
						JniCallback.nativeLogoutSdkCallback(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	public void enterUserCenter() {
	}

	@Override
	public void onDestroy() {
	}

	/**
	 * Passes _friendID as the game id argument and _link as the friend-id list of the private
	 * overload.
	 */
	@Override
	public void inviteFriends(SDKSharingVO sdkSharingVO) {
		inviteFriends(sdkSharingVO._friendID, sdkSharingVO._link);
	}

	private void inviteFriends(final int gameID, final String idFriendList) {
		try {
			// Exceptions thrown while starting the request are logged; every outcome delivered to
			// the listener is ignored.
			getZME_Social().invite(_gameActivity, gameID, idFriendList, "",
					new ZME_ASyncGraphAPI.RequestListener() {
						@Override
						public void onJsonException(JSONException e) {
						}

						@Override
						public void onIOException(IOException e) {
						}

						@Override
						public void onHttpException(HttpException e) {
						}

						@Override
						public void onFileNotFoundException(
								FileNotFoundException e) {
						}

						@Override
						public void onZmeError(ZME_Error e) {
						}

						@Override
						public void onMalformedURLException(
								MalformedURLException e) {
						}

						@Override
						public void onComplete(Object response) {
						}

						@Override
						public void onCancelUpload() {
						}

						@Override
						public void onProgressStarted(long totalBytes) {

						}

						@Override
						public int onProgress(int percent) {
							return 0;
						}

						@Override
						public void onProgressError(String err) {

						}

						@Override
						public void onProgressFinished() {

						}

						@Override
						public void onNullPointerException(
								NullPointerException e) {
						}
					});

		} catch (Exception ex) {
			Log.e(TAG, "Exception in invite", ex);
		}

	}

	/**
	 * Forwards the five sharing fields; share then passes the link twice.
	 */
	@Override
	public void sharing(SDKSharingVO sdkSharingVO) {
		share(sdkSharingVO._name, sdkSharingVO._caption, sdkSharingVO._description,
				sdkSharingVO._picture, sdkSharingVO._link);
	}

	private void share(final String name, final String caption,
			final String description, final String picture, final String link) {
		try {
			// link fills two consecutive arguments and an empty string follows; the listener
			// ignores every outcome.
			getZME_Social().share(_gameActivity, name, caption, description, picture, link, link, "",
					new ZME_ASyncGraphAPI.RequestListener() {
						@Override
						public void onJsonException(JSONException e) {
						}

						@Override
						public void onIOException(IOException e) {
						}

						@Override
						public void onHttpException(HttpException e) {
						}

						@Override
						public void onFileNotFoundException(
								FileNotFoundException e) {
						}

						@Override
						public void onZmeError(ZME_Error e) {
						}

						@Override
						public void onMalformedURLException(
								MalformedURLException e) {
						}

						@Override
						public void onComplete(Object response) {
						}

						@Override
						public void onCancelUpload() {
						}

						@Override
						public void onProgressStarted(long totalBytes) {

						}

						@Override
						public int onProgress(int percent) {
							return 0;
						}

						@Override
						public void onProgressError(String err) {

						}

						@Override
						public void onProgressFinished() {

						}

						@Override
						public void onNullPointerException(
								NullPointerException e) {
						}
					});

		} catch (Exception ex) {
			Log.e(TAG, "Exception in invite", ex);
		}

	}

	public static WebViewActivity getWebviewActivity() {
		return webviewActivity;
	}

	public static void setWebviewActivity(WebViewActivity webviewActivity) {
		ZingMeGameSdkActivity.webviewActivity = webviewActivity;
	}

}
