/*
 * Connects a Cocos2d-x game to the Facebook SDK session, Graph API and dialogs. Game calls start
 * login, sharing, invites and friend-list fetches, and each result returns to native code through
 * static JniCallback methods posted to the GL or UI thread. Login state is kept in the static
 * SessionTracker together with the m_isLogined flag, which onSessionStateChange sets and clears as
 * session events arrive. init must run before onActivityResult, onDestroy and the share-dialog
 * path of sharing, because these use uiHelper; initSdk must run before login, which reads the
 * tracker. analyseSourceURL stores the request id and user id that deleteRequest later joins into
 * one Graph path.
 */
package com.sdk.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.SessionTracker;
import com.facebook.internal.Utility;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;

import utils.common.FileUtils;

public class FaceBookGameSdkActivity extends BaseActivity {
	private UiLifecycleHelper uiHelper;
	private String TAG = "FaceBookGameSdkActivity";

	/**
	 * Static, so every instance uses the one tracker; it is created lazily by initSdk or logout,
	 * and sdkLogin reads its session.
	 */
	private static SessionTracker sessionTracker;

	/**
	 * Makes initSdk run its setup once per instance; later calls do nothing.
	 */
	private boolean m_initSuccess = false;
	/**
	 * Set only when an opened session has a non-empty token. While it is true, sdkLogin skips
	 * opening and reuses the tracked session; it also decides whether a closed state is reported
	 * to native code as a logout.
	 */
	private boolean m_isLogined = false;
	private GraphUser mCurrentFBUser = null;
	/**
	 * Set once a request lookup gets a successful response; after that executeAnalyseSourceURL
	 * ignores every later URL.
	 */
	private boolean mHasAnalyseSourceURLType1 = false;
	private String m_facebookUserId = null;
	private String m_requestId = null;

	private ILoginCallback loginCallback;

	/**
	 * One listener shared by uiHelper, the tracker and every open request, so all session events
	 * reach onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Hides the loading indicator on every state change, then handles only the opened and closed
	 * states; intermediate states do nothing more.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		hideLoading();
		if (state.isOpened()) {
			// An opened session with an empty token is not treated as logged in. The stored
			// loginCallback is never cleared here, so each later opened event runs it again.
			if (!session.getAccessToken().equals("")) {
				Log.i(TAG, "Logged in...");
				m_isLogined = true;
				if (loginCallback != null)
					loginCallback.callback(session);
			}
		} else if (state.isClosed()) {
			// Only a closed state that follows a login is reported. logout clears the flag before
			// closing, so a logout requested by the game sends no nativeLogoutSdkCallback.
			if (m_isLogined) {
				Log.i(TAG, "Logged out...");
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
	}

	/**
	 * Creates the lifecycle helper bound to the shared callback and passes it to TrackManager; it
	 * has to run before any method that calls uiHelper.
	 */
	public void init(Bundle savedInstanceState) {
		uiHelper = new UiLifecycleHelper(_gameActivity, callback);
		uiHelper.onCreate(savedInstanceState);
		TrackManager.setFBHelper(uiHelper);
	}

	@Override
	public void initSdk() {
		if (m_initSuccess == false) {
			if (sessionTracker == null) {
				sessionTracker = new SessionTracker(_gameActivity, callback,
						null, false);
			}

			// Detaches the tracker, then installs a fresh, unopened session built from the
			// application id in the app metadata; logout repeats these same steps.
			sessionTracker.setSession(null);
			String applicationId = Utility
					.getMetadataApplicationId(_gameActivity);
			Session session = (new Session.Builder(_gameActivity))
					.setApplicationId(applicationId).build();
			Session.setActiveSession(session);

			m_initSuccess = true;
		}
	}

	public void createFloatButton() {
	}

	public void showFloatButton(boolean isShow) {
	}

	/**
	 * Asks the Graph API for the current user, but only when the session is open. A null or closed
	 * session makes no request and gives no callback.
	 */
	public void fetchUserInfo(final Session session, final boolean isLogin) {
		if (session != null && session.isOpened()) {
			Request request = Request.newMeRequest(session,
					new Request.GraphUserCallback() {
						// callback after Graph API response with user object
						@Override
						public void onCompleted(GraphUser me, Response response) {
							// Drops the result if the active session has been replaced while the
							// request was running.
							if (session == Session.getActiveSession()) {
								if (me != null) {
									Log.d("fetchUserInfo",
											"fetchUserInfo success");
									GraphUser user = me;
									String username = user.getUsername();
									String uid = user.getId();
									m_facebookUserId = uid;
									mCurrentFBUser = me;
									// Only the login flow passes true, so user data is submitted
									// to ZaloOAuth once per login and not on other fetches.
									if (isLogin) {
										ZaloOAuth.Instance.submitAppUserData(
												m_facebookUserId, "1", "", "",
												null);
									}
									// The username is preferred and the display name is the
									// fallback; if both are null, no name is sent to native code.
									if (username != null) {
										JniCallback
												.nativeSetUnameJni(username);
									} else {
										String name = user.getName();
										if (name != null) {
											JniCallback.nativeSetUnameJni(name);
										}
									}
									MTO_BootStrapHelper.mapGuest(uid, 16);
								}
							}
						}
					});
			request.executeAsync();
		}
	}

	@Override
	public void login() {
		// After the session opens, this fetches the user info and reports the access token to
		// native code on the GL thread. Both steps start together, so the login callback does not
		// wait for the user info.
		this.sdkLogin(new ILoginCallback() {
			@Override
			public void callback(final Session session) {
				fetchUserInfo(session, true);
				((Cocos2dxActivity) _gameActivity)
						.runOnGLThread(new Runnable() {
							public void run() {
								try {
									Log.d("onSessionStateChange", "session opened");
									JniCallback.nativeLoginCallback(true, "",
											session.getAccessToken());
								} catch (Throwable e) {
									Log.e(TAG, e.getMessage(), e);
								}
							}
						});
			}
		});
	}

	/**
	 * When already logged in, the callback runs at once and synchronously. Otherwise the session
	 * is opened in one of three ways: an already-open session reopens with no login UI, an OPENING
	 * session reopens with the UI allowed, and any other session opens for read with the listed
	 * permissions.
	 */
	private void sdkLogin(ILoginCallback loginCallback) {
		if (m_isLogined) {
			Session session = sessionTracker.getSession();
			loginCallback.callback(session);
		} else {
			Log.d(TAG, "login callback...");
			showLoading();
			Session session = sessionTracker.getSession();
			if (session != null && (session.isOpened())) {
				Session.openActiveSession(_gameActivity, false, callback);
			} else if (session != null
					&& session.getState() == SessionState.OPENING) {
				Session.openActiveSession(_gameActivity, true, callback);
			} else {
				try {
					Session.OpenRequest request = new Session.OpenRequest(
							_gameActivity);
					request.setCallback(callback);
					List<String> permissions = Arrays.asList("public_profile",
							"user_friends", "email", "read_friendlists");
					request.setPermissions(permissions);
					session.openForRead(request);
				} catch (UnsupportedOperationException e) {
					session.closeAndClearTokenInformation();
					hideLoading();
					e.printStackTrace();
				}
			}
			// Saved for onSessionStateChange, which runs it once the session reports opened.
			this.loginCallback = loginCallback;
			Log.d(TAG, "login callback end ...");
		}
	}

	@Override
	public void logout() {
		if (Session.getActiveSession() != null) {
			// Clear the token and replace the active session with a fresh one
			m_isLogined = false;
			Session.getActiveSession().closeAndClearTokenInformation();

			if (sessionTracker == null) {
				sessionTracker = new SessionTracker(_gameActivity, callback,
						null, false);
			}

			sessionTracker.setSession(null);
			String applicationId = Utility
					.getMetadataApplicationId(_gameActivity);
			Session session = (new Session.Builder(_gameActivity))
					.setApplicationId(applicationId).build();
			Session.setActiveSession(session);
		}
	}

	public void enterUserCenter() {
	}

	public void pay(String orderId, String orderName, double money) {
	}

	@Override
	public void onDestroy() {
		uiHelper.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void sharing(SDKSharingVO sdkSharingVO) {
		sharing(sdkSharingVO._link, sdkSharingVO._name, sdkSharingVO._caption,
				sdkSharingVO._description, sdkSharingVO._picture);
	}

	/**
	 * Uses the native share dialog when the installed app supports it. Otherwise it falls back to
	 * the web "feed" dialog with the same fields.
	 */
	public void sharing(String link, String name, String caption,
			String description, String picture) {
		if (FacebookDialog.canPresentShareDialog(_gameActivity,
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
					_gameActivity).setLink(link).setName(name)
					.setCaption(caption).setPicture(picture)
					.setDescription(description).build();
			// Registering the pending call lets uiHelper.onActivityResult deliver the share
			// dialog's result.
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} else {
			Bundle params = new Bundle();
			params.putString("link", link);
			params.putString("name", name);
			params.putString("caption", caption);
			params.putString("description", description);
			params.putString("picture", picture);
			showDialogWithoutNotificationBar("feed", params);
		}
	}

	/**
	 * Shows a full-screen web dialog for the given action on the active session. This is shared by
	 * the feed share and by sendRequest's "apprequests".
	 */
	private void showDialogWithoutNotificationBar(String action, Bundle params) {
		WebDialog dialog = (new WebDialog.Builder(_gameActivity,
				Session.getActiveSession(), action, params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error == null
								|| error instanceof FacebookOperationCanceledException) {
							// A cancellation passes the outer test but fails this one, so
							// cancelled and failed dialogs send nothing. Bundle.getString returns
							// null for a missing "request" key, so a completed feed dialog sends
							// null to nativeSendRequestCallback.
							if (error == null && values != null) {
								Log.i("showDialogWithoutNotificationBar",
										values.toString());
								final String request_id = values
										.getString("request");
								((Cocos2dxActivity) _gameActivity)
										.runOnGLThread(new Runnable() {
											@Override
											public void run() {
												JniCallback
														.nativeSendRequestCallback(request_id);
											}
										});
							}
						}
					}

				}).build();
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.show();
	}

	@Override
	public void inviteFriends(SDKSharingVO sdkSharingVO) {
		inviteFriends(sdkSharingVO._inviteMessage);
	}

	/**
	 * Does nothing unless the active session is open. The friend picker starts with request code
	 * 1, so its result comes back through the host activity's onActivityResult.
	 */
	public void inviteFriends(String inviteMessage) {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			Intent intent = new Intent(_gameActivity, PickFriendsActivity.class);
			PickFriendsActivity.populateParameters(intent, null, true, true,
					"INVITABLE_FRIENDS", inviteMessage);
			_gameActivity.startActivityForResult(intent, 1);
		}
	}

	/**
	 * A null target is ignored. If the current user is not cached yet, it is fetched first and the
	 * URL is handled in the response; when that request fails, the URL is dropped without any
	 * callback.
	 */
	public void analyseSourceURL(final Uri target) {
		if (target != null) {
			Log.d(TAG, "analyseSourceURL=" + target.toString());
			if (mCurrentFBUser == null) {
				Request.newMeRequest(Session.getActiveSession(),
						new Request.GraphUserCallback() {
							// callback after Graph API response with user
							// object
							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								if (response.getError() == null) {
									mCurrentFBUser = user;
									m_facebookUserId = mCurrentFBUser.getId();
									executeAnalyseSourceURL(target);
								}
							}
						}).executeAsync();
			} else {
				m_facebookUserId = mCurrentFBUser.getId();
				executeAnalyseSourceURL(target);
			}
		}
	}

	/**
	 * Reads the comma-separated request_ids parameter and keeps only the last id; for example
	 * "111,222" gives "222". It looks up that request and sends a type 1 JSON object with the
	 * inviter, the invitee and the request id to native code on the UI thread, or an empty string
	 * on failure.
	 */
	private void executeAnalyseSourceURL(final Uri target) {
		if (mHasAnalyseSourceURLType1 == false) {
			String graphRequestIDsForSendingUser = target
					.getQueryParameter("request_ids");
			if (graphRequestIDsForSendingUser != null
					&& Session.getActiveSession() != null) {
				Log.i("execteAnalyseSoruceURL", graphRequestIDsForSendingUser);
				String[] graphRequestIDsForSendingUsers = graphRequestIDsForSendingUser
						.split(",");
				final String request_id = graphRequestIDsForSendingUsers[graphRequestIDsForSendingUsers.length - 1];
				m_requestId = request_id;
				Request.newGraphPathRequest(Session.getActiveSession(),
						request_id, new Request.Callback() {

							@Override
							public void onCompleted(Response response) {
								if (response.getError() == null) {
									Log.d(TAG, "Response" + response.toString());
									JSONObject responseData = response
											.getGraphObject()
											.getInnerJSONObject();

									try {
										// The flag is set before parsing. A response whose "from"
										// is missing therefore still blocks every later URL, even
										// though native code receives an empty string.
										mHasAnalyseSourceURLType1 = true;

										JSONObject object = responseData
												.getJSONObject("from");

										final JSONObject jsonObject = new JSONObject();
										jsonObject.put("type", 1);
										jsonObject.put("inviter_id",
												object.get("id"));
										jsonObject.put("inviter_name",
												object.get("name"));
										jsonObject.put("invitee_id",
												mCurrentFBUser.getId());
										jsonObject.put("invitee_name",
												mCurrentFBUser.getName());
										jsonObject.put("request_id", m_requestId);

										_gameActivity
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														try {
															JniCallback
																	.nativeAnalyseSourceURLCallback(jsonObject
																			.toString());
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												});

									} catch (Exception e) {
										_gameActivity
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														JniCallback
																.nativeAnalyseSourceURLCallback("");
													}
												});

									}

								} else {
									_gameActivity
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													JniCallback
															.nativeAnalyseSourceURLCallback("");
												}
											});
								}
							}
						}).executeAsync();
			}
		}
	}

	/**
	 * Empty content becomes "[]", so native code always gets a valid JSON array. With a non-empty
	 * path the list is written to path/fileName, for example "friends_1_42" under the writable
	 * path, and that full path is passed on. With an empty path nothing is written and native code
	 * receives "".
	 */
	private void faceBookListCallback(final int type, final String path,
			final String fileName, String content) {
		if (content.equals("")) {
			content = "[]";
		}
		if (!path.equals("")) {
			FileUtils.writeFile(path, fileName, content);
		}
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JniCallback.nativeGetFaceBookListCallback(type,
							path.equals("") ? "" : new StringBuffer(path)
									.append("/").append(fileName).toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Type 1 fetches invitable friends and type 2 fetches friends; any other type produces no
	 * callback at all. With no active session the callback still fires with an empty path. The
	 * cache name is "friends_<type>_<userId>", and a null user id gives "friends_2_" for type 2.
	 */
	@Override
	public void getFaceBookListAsyn(final int type) {
		if (Session.getActiveSession() == null) {
			faceBookListCallback(type, "", "", "");
		} else {
			final Session session = Session.getActiveSession();
			final String cachepath = Cocos2dxHelper.getCocos2dxWritablePath();
			final String cacheFileName = new StringBuffer("friends_").append(type)
					.append("_")
					.append(m_facebookUserId == null ? "" : m_facebookUserId).toString();
			if (type == 1) {
				_gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Request request = Request.newGraphPathRequest(session,
								"/me/invitable_friends", new Request.Callback() {
									@Override
									public void onCompleted(Response response) {

										String content = "";
										FacebookRequestError error = response
												.getError();
										// On an error the content stays "", which
										// faceBookListCallback turns into "[]".
										if (error != null) {
											Log.d(TAG, error.toString());
										} else if (session == Session
												.getActiveSession()
												&& response != null) {
											JSONArray data = (JSONArray) response
													.getGraphObject()
													.getProperty("data");
											JSONArray arrayData = new JSONArray();
											// Each entry is reshaped to objectID, name and
											// picture_link, the last taken from picture.data.url.
											if (data.length() > 0) {
												for (int i = 0; i < data
														.length(); i++) {
													JSONObject object = new JSONObject();
													try {
														object.put("objectID",
																data.getJSONObject(i)
																		.get("id"));
														object.put("name",
																data.getJSONObject(i)
																		.get("name"));
														object.put(
																"picture_link",
																data.getJSONObject(i)
																		.getJSONObject(
																				"picture")
																		.getJSONObject(
																				"data")
																		.get("url"));
														arrayData.put(object);
													} catch (Exception e) {
														// entries missing id, name or picture are skipped
													}
												}
											}
											content = arrayData.toString();
										}
										faceBookListCallback(type, cachepath,
												cacheFileName, content);
									}
								});
						request.executeAsync();
					}
				});
			} else if (type == 2) {
				_gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A batch holding one request; the fields parameter limits the response to
						// name, picture and id, the values the loop below reads.
						RequestBatch requestBatch = new RequestBatch();
						Request request = Request.newMyFriendsRequest(session,
								new Request.GraphUserListCallback() {
									@Override
									public void onCompleted(List<GraphUser> users,
											Response response) {
										String content = "";
										FacebookRequestError error = response
												.getError();
										if (error == null
												&& session == Session
														.getActiveSession()
												&& response != null) {
											GraphObject graphObject = response
													.getGraphObject();

											Log.i("facebook graphObject",
													graphObject.toString());
											JSONArray data = (JSONArray) graphObject
													.getProperty("data");
											JSONArray arrayData = new JSONArray();
											if (data.length() > 0) {
												for (int i = 0; i < data
														.length(); i++) {
													JSONObject object = new JSONObject();
													try {
														object.put("objectID",
																data.getJSONObject(i)
																		.get("id"));
														object.put("name",
																data.getJSONObject(i)
																		.get("name"));
														object.put(
																"picture_link",
																data.getJSONObject(i)
																		.getJSONObject(
																				"picture")
																		.getJSONObject(
																				"data")
																		.get("url"));
														arrayData.put(object);
													} catch (Exception e) {
														// entries missing id, name or picture are skipped
													}
												}
											}
											content = arrayData.toString();
										}
										faceBookListCallback(type, cachepath,
												cacheFileName, content);
									}
								});
						Bundle params = new Bundle();
						params.putString("fields", "name,picture,id");
						request.setParameters(params);
						requestBatch.add(request);
						requestBatch.executeAsync();
					}
				});
			}
		}
	}

	@Override
	public void sendRequest(String to, String inviteMessage, String gameName) {
		// A null or empty message or title is replaced by a fixed default string before the dialog
		// opens.
		if (inviteMessage == null || inviteMessage.equals("")) {
			inviteMessage = "Gunny";
		}
		if (gameName == null || gameName.equals("")) {
			gameName = "Gunny";
		}
		final String finalMessage = inviteMessage;
		final String finalTitle = gameName;
		final String finalTo = to;
		// The dialog is built on the UI thread because this method may be called from the game
		// thread.
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putString("message", finalMessage);
				params.putString("title", finalTitle);
				params.putString("to", finalTo);
				showDialogWithoutNotificationBar("apprequests", params);
			}
		});
	}

	@Override
	public void deleteRequest() {
		// Both ids come from executeAnalyseSourceURL. Without them nothing is sent. Otherwise the
		// path is "<requestId>_<userId>", for example "222_42".
		if (m_requestId != null && m_facebookUserId != null) {
			Request.newGraphPathRequest(
					Session.getActiveSession(),
					new StringBuilder(m_requestId).append("_")
							.append(m_facebookUserId).toString(),
					new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							// Native code is notified only when the call succeeds; on an error it
							// gets no callback.
							if (response.getError() == null) {
								_gameActivity
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												JniCallback
														.nativeDeleteRequestCallback();
											}
										});
							}
						}
					}).executeAsync();
		}
	}

	/**
	 * Lets sdkLogin run different follow-up work once a session is available; only login uses it
	 * in this class.
	 */
	private interface ILoginCallback {
		public void callback(Session session);
	}
}
