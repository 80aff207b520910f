/*
 * Caches the id in a static field under the class lock, so concurrent first calls compute it once.
 */
package com.android.zing.dbg;

import android.content.Context;

/**
 * The device's tracking id: the hex MD5 of its device id, Android id and MAC address, worked out
 * once per process.
 */
class ZME_MZT {
	private static String sMzt = null;

	static synchronized String getmzt(Context context) {
		if (sMzt == null) {
			// The parts are joined with "|" before hashing, so the id changes if any one of them
			// changes.
			sMzt = MD5.md5(DeviceBase.getDeviceId(context) + "|" + DeviceBase.getAndroidID(context) + "|"
					+ DeviceBase.getMacAddress(context));
		}
		return sMzt;
	}
}
