/*
 * Hosts the game's engine activity and bridges native game code to the platform. Static do*
 * methods store their arguments in shared static fields and post a message code to a static
 * handler. That handler then calls the selected login, sharing or payment wrapper on its own
 * thread. onCreate loads the native libraries, creates one instance of each wrapper and shows a
 * loading spinner. setSelectSdkPlatform must then choose which wrapper mGameSdkActivity points to
 * before login, logout, sharing or request messages are sent. The remaining callbacks handle
 * library updates, restarts, exit confirmation, native crashes and payment results.
 */
package com.peldenia.ddtank.vn;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.peldenia.ddtank.localNotification.LocalNotificationHelper;
import com.peldenia.mwork.vn.R;
import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sdk.common.BaseActivity;
import com.sdk.common.FaceBookGameSdkActivity;
import com.sdk.common.GooglePlusGameSdkActivity;
import com.sdk.common.GoogleTracker;
import com.sdk.common.JniCallback;
import com.sdk.common.MTO_BootStrapHelper;
import com.sdk.common.SDKSharingVO;
import com.sdk.common.TrackManager;
import com.sdk.common.ZaloGameSdkActivity;
import com.sdk.common.ZaloPaymentActivity;
import com.sdk.common.ZingMeGameSdkActivity;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

import utils.common.ApkUtils;
import utils.common.AppHelper;
import utils.common.AppJniHelper;
import utils.common.CrashActivity;
import utils.common.FileUtils;
import utils.common.IApp;

public class ddtank_vietnam extends Cocos2dxActivity implements IApp {
	private static final int REQUEST_CODE_SIGN_IN = 1;
	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
	private static final String TAG = ddtank_vietnam.class.getName();
	private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;
	static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
	static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;

	/**
	 * Set in onCreate and used by the static handler and the tracking methods, so those only work
	 * once the activity has been created.
	 */
	private static Context mContext;
	private static boolean mIsShowFloatButton = false;

	private static ProgressDialog loadingDialog = null;
	/**
	 * Points at one of the wrapper instances below, as chosen by setSelectSdkPlatform. onResume
	 * and onActivityResult compare it by reference to decide which wrapper receives events.
	 */
	private static BaseActivity mGameSdkActivity = null;
	private static FaceBookGameSdkActivity mFaceBookGameSdkActivity = null;
	

	private static GooglePlusGameSdkActivity mGooglePlusGameSdkActivity = null;
	private static ZingMeGameSdkActivity mZingMeGameSdkActivity = null;
	private static ZaloGameSdkActivity mZaloGameSdkActivity = null;
	

	public Cocos2dxGLSurfaceView mGLView;
	private static ZaloPaymentActivity mZaloPaymentActivity = null;
	/**
	 * A single object reused for every share and invite, so fields not overwritten by a later call
	 * keep their earlier values.
	 */
	private static SDKSharingVO mSdkSharingVO = null;
	/**
	 * Holds the ID passed to doMapGuestUserID until message 603 is handled.
	 */
	private static String guestUserID = null;

	private static final int MSG_EXIT_GAME = 999;
	/**
	 * Created as an instance field, so it is bound to the thread that constructs the activity.
	 * exitGame posts here so the dialog is built on that thread rather than the caller's.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_EXIT_GAME) {
				ConfirmExit();
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Native libraries are loaded first, ahead of the JNI helper and the engine activity
		// setup. loadCLib picks the updated copies if a path was saved.
		loadCLib();
		AppJniHelper.init(this);
		// Must be set before doLoading below, because the handler builds the spinner from
		// mContext.
		mContext = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes any of this app's notifications still showing, including those started by
		// startLocalNotifications at the last onDestroy.
		mNotificationManager.cancelAll();
		super.onCreate(savedInstanceState);
		mGLView = Cocos2dxGLSurfaceView.getInstance();
		// Shows the spinner through message 99999; it stays until doLoadedComplete posts 100000.
		doLoading();
		// Each wrapper is given the current activity before it is constructed; only the
		// FaceBookGameSdkActivity wrapper is initialised with the saved state.
		FaceBookGameSdkActivity.setCurrentActivity(this);
		mFaceBookGameSdkActivity = new FaceBookGameSdkActivity();
		mFaceBookGameSdkActivity.init(savedInstanceState);
		
		
		GooglePlusGameSdkActivity.setCurrentActivity(this);
		mGooglePlusGameSdkActivity = new GooglePlusGameSdkActivity();

		ZingMeGameSdkActivity.setCurrentActivity(this);
		mZingMeGameSdkActivity = new ZingMeGameSdkActivity();
		ZaloGameSdkActivity.setCurrentActivity(this);
		mZaloGameSdkActivity = new ZaloGameSdkActivity();
		ZaloPaymentActivity.setCurrentActivity(this);
		mZaloPaymentActivity = new ZaloPaymentActivity();
		mSdkSharingVO = new SDKSharingVO();
		
		LocalNotificationHelper.setCurrentActivity(this);
		LocalNotificationHelper.setIsEnterForeground(true);
		TrackManager.init(this);
		TrackManager.send("GL,FB", "AppLaunch", "", "");
		MTO_BootStrapHelper.init(this);
		// Computes a SHA digest of each signing certificate of the named package and prints it
		// Base64 encoded. If the package or algorithm is not found, nothing is printed and startup
		// continues.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.peldenia.mwork.vn", 
					PackageManager.GET_SIGNATURES
					);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String key = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
				System.out.println("key========"+ key);
			}
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs 'install' and 'app activate' App Events.
		AppEventsLogger.activateApp(this);
		
		// Extras and request_ids come from the intent that launched the activity and are only
		// logged.
		Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	        Log.d(TAG, "friendBook Extra="+extras.toString());
	    }
	    Uri data = getIntent().getData();
	    if (data != null){
	    	Log.d(TAG, "friendBook Data="+data.getQueryParameter("request_ids"));
	    }
	    // Reference comparison: the launch URI, which may be null, is analysed only when the
	    // FaceBookGameSdkActivity wrapper is the selected platform.
	    if (mFaceBookGameSdkActivity == mGameSdkActivity) {
	    	mFaceBookGameSdkActivity.analyseSourceURL(data);
	    }
	    
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Logs 'app deactivate' App Event.
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Stops tracking, starts local notifications, marks the game as out of the foreground and
		// tears down the wrapper. It then ends the whole process with System.exit, so no static
		// state survives into the next launch.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		System.out.println("============onDestroy=============");
		TrackManager.onDestroy();
		LocalNotificationHelper.startLocalNotifications();
		LocalNotificationHelper.setIsEnterForeground(false);
		Log.d(TAG, "onDestroy");
		mFaceBookGameSdkActivity.onDestroy();
		super.onDestroy();
		System.exit(0);
	}

	/**
	 * The saved path is the semicolon-separated list written by updateCLib, and each entry is
	 * loaded with System.load in list order. An empty string means no update is installed, so the
	 * packaged libraries ddtank and game are loaded by name, in that order.
	 */
	private void loadCLib() {
		String libpath = AppHelper.getInstance().getClibPath(this);
		if (!libpath.equals("")){
			String[] paths = libpath.split(";");
			int len = paths.length;
			for (int i = 0 ; i < len ; i ++) {
				System.load(paths[i]);
			}
			
		}
		else {
			System.loadLibrary("ddtank");
			System.loadLibrary("game");
		}
		
	}
	/**
	 * Confirming finishes the activity and calls onDestroy directly, which ends the process
	 * through System.exit; cancel only closes the dialog.
	 */
	public final void ConfirmExit() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.app_name);
		ad.setMessage(R.string.confirm_exit);
		ad.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				ddtank_vietnam.this.finish();
				ddtank_vietnam.this.onDestroy();
			}
		});
		ad.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
			}
		});
		ad.show();
	}
	/**
	 * Built in a static initializer with no Looper argument, so it runs on the thread that first
	 * loads this class. Codes 0, 1, 2, 10001, 10002 and 100001 call mGameSdkActivity, so a
	 * platform must be selected first; code 3 uses the payment info stored by doSdkPay.
	 */
	private static Handler staticHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages arriving after the thread is interrupted are skipped without logging.
			if(!Thread.currentThread().isInterrupted()){
				switch(msg.what){
				case 0:
					mGameSdkActivity.initSdk();
					break;
				case 1:
					mGameSdkActivity.login();
					break;
				case 2:
					mGameSdkActivity.logout();
					break;
				case 3:
					mZaloPaymentActivity.pay();
					break;
				case 603:
					MTO_BootStrapHelper.mapGuest(guestUserID,0);
					break;
				case 21:{
					if (mGooglePlusGameSdkActivity != null){
						mGooglePlusGameSdkActivity.loginCallback();
					}
				}
				break;
				case 10001: {
					mGameSdkActivity.sharing(mSdkSharingVO);
				}
				break;
				case 10002: {
					mGameSdkActivity.inviteFriends(mSdkSharingVO);
				}
				break;
				case 99999:
					// Only one spinner exists at a time; a second 99999 while one is showing does
					// nothing.
					if(loadingDialog  == null){
						loadingDialog = new ProgressDialog(mContext);
						loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						loadingDialog.setTitle(R.string.app_name);
						loadingDialog.setMessage(mContext.getResources().getString(R.string.loading));
						loadingDialog.setIndeterminate(false);
						loadingDialog.show();
					}
					break;
				case 100000:
					// Clearing the field lets the next 99999 build a new dialog.
					if(loadingDialog != null){
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					break;
				case 100001:
					mGameSdkActivity.deleteRequest();
					break;
				}
				Log.i(TAG, "send message "+msg.what);
			}
			super.handleMessage(msg);

		}
	};

	public static void sendMessage(int what) {
		staticHandler.sendEmptyMessage(what);
	}

	public static void doSdkInit() {
		staticHandler.sendEmptyMessage(0);
	}

	/**
	 * The ID is stored before posting so that message 603 can read it. If a second call arrives
	 * before 603 is handled, both messages map the second ID.
	 */
	public static void doMapGuestUserID(String userID) {
		guestUserID = userID;
		staticHandler.sendEmptyMessage(603);
	}
	public static void doSdkLogin() {
		staticHandler.sendEmptyMessage(1);
	}
	public static void doLogout() {
		staticHandler.sendEmptyMessage(2);
	}

	public static void doEnterUserCenter() {
		staticHandler.sendEmptyMessage(4);
	}

	public static void doShowFloatButton(boolean isShowFloatButton) {
		mIsShowFloatButton = isShowFloatButton;
		staticHandler.sendEmptyMessage(5);
	}
	public static void doLoading() {
		staticHandler.sendEmptyMessage(99999);
	}
	public static void doLoadedComplete() {
		staticHandler.sendEmptyMessage(100000);
	}
	public static void deleteRequest(){
		staticHandler.sendEmptyMessage(100001);
	}

	public static void gotoGame(String serverId, String roleName, String roleId) {
	}

	public static boolean IsDebug()
	{
		return false;
	}
	
	/**
	 * Payment details go into mZaloPaymentActivity on the caller's thread; only the pay call
	 * itself waits for message 3.
	 */
	public static void doSdkPay(double price, String appserverid, String apptransid, String itemID, String itemName, String itemPrice, String itemQuantity, String itemData) {
		mZaloPaymentActivity.setPaymentInfo(price, appserverid, apptransid, itemID, itemName, itemPrice, itemQuantity, itemData);
		staticHandler.sendEmptyMessage(3);
	}

	/**
	 * The shared object is filled now and read later, when 10001 is handled.
	 */
	public static void doSdkSharing(String link, String name, String caption, String description, String picture) {
		mSdkSharingVO._link = link;
		mSdkSharingVO._name = name;
		mSdkSharingVO._caption = caption;
		mSdkSharingVO._description = description;
		mSdkSharingVO._picture = picture;
		staticHandler.sendEmptyMessage(10001);
	}

	public static void doSdkInviteFriends(String inviteMessage, String friendID, String link) {
		Log.i(TAG, "doSdkInviteFriends");
		mSdkSharingVO._inviteMessage = inviteMessage;
		// friendID must be a decimal integer string, for example "123" becomes 123; anything else
		// throws NumberFormatException before the message is posted. A null friendID or link keeps
		// the value from the previous share or invite.
		if (friendID != null) {
			mSdkSharingVO._friendID = Integer.parseInt(friendID);
		}
		if (link != null) {
			mSdkSharingVO._link = link;
		}
		staticHandler.sendEmptyMessage(10002);
	}
	/**
	 * Called directly rather than through the handler, and ignored when no platform is selected.
	 */
	public static void getFaceBookListAsyn(final int type){
		
		if (mGameSdkActivity != null) {
			mGameSdkActivity.getFaceBookListAsyn(type);
		}
	}
	
	public static void sendRequest(final String friendtoSend,final String inviteMessage,final String gameName){
		if (mGameSdkActivity != null) {
			
			mGameSdkActivity.sendRequest(friendtoSend, inviteMessage, gameName);
		}
	}

	public static void doSdkTrackEvent(String trackers, String eventCategory, String eventAction, String eventLabel) {
		TrackManager.send(trackers, eventCategory, eventAction, eventLabel);
	}

	/**
	 * Sends a screen-view hit with the given name through the shared tracker for mContext.
	 */
	public static void doSdkScreenMeasure(String screenName) {
		Tracker tracker = GoogleTracker.getTracker(mContext);
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	public static void doSdkSocialInteractionMeasure(String socialPlatformName, String action, String targetUrl) {
		Tracker tracker = GoogleTracker.getTracker(mContext);
		tracker.send(new HitBuilders.SocialBuilder()
		.setNetwork(socialPlatformName)
		.setAction(action)
		.setTarget(targetUrl)
		.build());
	}

	/**
	 * 1 selects the FaceBookGameSdkActivity wrapper, 2 GooglePlusGameSdkActivity, 3
	 * ZingMeGameSdkActivity and 5 ZaloGameSdkActivity. 4 clears the selection, and any other value
	 * leaves the current one unchanged.
	 */
	public static void setSelectSdkPlatform(int selectSdkPlatform) {
		if (selectSdkPlatform == 1) {
			mGameSdkActivity = mFaceBookGameSdkActivity;
		}
		else if (selectSdkPlatform == 2) {
			mGameSdkActivity = mGooglePlusGameSdkActivity;
		}
		else if (selectSdkPlatform == 3) {
			mGameSdkActivity = mZingMeGameSdkActivity;
		}
		else if (selectSdkPlatform == 4) {
			mGameSdkActivity = null;
		}
		else if (selectSdkPlatform == 5) {
			mGameSdkActivity = mZaloGameSdkActivity;
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the selected wrapper receives the result. The GooglePlusGameSdkActivity wrapper
		// gets it before the base class does; the others get it after.
		if (mGameSdkActivity == mGooglePlusGameSdkActivity) {
			mGooglePlusGameSdkActivity.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
		
		if (mGameSdkActivity == mFaceBookGameSdkActivity) {
			mFaceBookGameSdkActivity.onActivityResult(requestCode, resultCode, data);
		}
		if (mGameSdkActivity == mZaloGameSdkActivity) {
			mZaloGameSdkActivity.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void updateCLib(String paths, String version) {
		try {
			String[] pathArray = paths.split(";");
			StringBuffer buff = new StringBuffer();
			int len = pathArray.length;
			for (int i = 0;i < len;i ++) {
				String libpath = pathArray[i];
				File libFile = new File(libpath);
				if (libFile.exists() && libFile.isFile()) {
					String clibSubdir = AppHelper.getInstance().getClibSubdir();
					String clibDir = Cocos2dxHelper.getCocos2dxWritablePath() + clibSubdir;
					new File(clibDir).mkdirs();
					String name = libFile.getName().replace(".so","");
					String targetPath = clibDir + name + version + ".so";
					FileUtils.copyFile(libFile ,targetPath);
					libFile.delete();
					buff.append(targetPath).append(";");
				}
			}
			// only switch libraries when at least one file was copied
			if (buff.length() > 0) {
				String newPaths = buff.toString();
				// Drops the trailing separator so the saved value splits cleanly in loadCLib.
				newPaths = newPaths.substring(0 , newPaths.length() - 1);
				AppHelper.getInstance().setClibPath(this,newPaths);
				Log.d(TAG , "update clib " + newPaths);
				// The new paths take effect only when loadCLib runs at the next start.
				restartApp();
			}
		}
		catch(IOException e) {
			// A copy failure leaves the saved path unchanged, so the previous libraries keep
			// loading; files already copied in this call stay on disk.
			Log.e(TAG , "update clib copy file fail",e);
			return ;
		}
	}

	/**
	 * Schedules this activity to launch one second from now through AlarmManager, then finishes
	 * and kills the process so the relaunch starts fresh.
	 */
	public void restartApp(){
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC, System.currentTimeMillis()+1000, 
				PendingIntent.getActivity(this, 0, new Intent(this, this.getClass()), 0));
		this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	@Override
	public void showLoading() {
		
	}

	@Override
	public void hideLoading() {
		
		
	}
	@Override
	public void installApk(String path) {
		ApkUtils.install(path, this);
		
	}
	@Override
	public void exitGame() {
		// May be called from any thread; posting to handler moves the dialog onto the activity's
		// thread.
		Message msg = new Message();
		msg.what = MSG_EXIT_GAME;
		handler.sendMessage(msg);
		
	}

	@Override
	public void onNativeCrashed() {
		// Prints a Java stack trace first, then opens CrashActivity with the log upload URL from
		// AppJniHelper.
		new RuntimeException("crashed here (native trace should follow after the Java trace)").printStackTrace();
		Intent i = new Intent(this, CrashActivity.class);
		i.putExtra("url",AppJniHelper.getLogUploadUrl());
		startActivity(i);
	}

	/**
	 * Delivers the result to native code on the GL thread via mContext, and drops any Throwable
	 * from the native call.
	 */
	@Override
	public void payCallback(final boolean isSuccess) {
		((Cocos2dxActivity) mContext).runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JniCallback.nativePayCallback(isSuccess);
				} catch (Throwable e) {
					
				}

			}
		});
	}
}
