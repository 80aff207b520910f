/*
 * Static helpers that read device identifiers, swallowing failures such as a missing permission.
 * The device ID and Android ID fall back to "", the MAC address to null.
 */
package com.android.zing.dbg;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

class DeviceBase {
	private static String TAG = "ZME";

	protected static String getDeviceId(Context context) {
		String ret = "";

		try {
			ret = getTelephoneDeviceId(context);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		return ret;
	}

	/**
	 * Catches everything itself, so the outer catch in getDeviceId is rarely reached.
	 */
	private static String getTelephoneDeviceId(Context context) {
		String telDeviceId = "";
		try {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			telDeviceId = telManager.getDeviceId();
		} catch (Exception e) {

		}

		return telDeviceId;
	}

	protected static String getAndroidID(Context context) {
		String androidID = "";

		try {
			androidID = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}

		return androidID;
	}

	/**
	 * Starts as null, unlike the other helpers, so callers must check for null.
	 */
	protected static String getMacAddress(Context context) {
		String macAddress = null;
		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wInfo = wifiManager.getConnectionInfo();
			macAddress = wInfo.getMacAddress();
		} catch (Exception ex) {

		}

		return macAddress;
	}

}
