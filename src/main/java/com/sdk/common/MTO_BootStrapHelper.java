package com.sdk.common;

import android.app.Activity;

import com.android.mto.bootstrap.MTO_BootStrapManager;

public class MTO_BootStrapHelper {
	public static void init(Activity activity) {
		MTO_BootStrapManager.getInstance().init(activity);
	}

	public static void mapGuest(String userId, int source) {
		MTO_BootStrapManager.getInstance().mapGuest(userId, source);
	}

	public static String getUserID() {
		return MTO_BootStrapManager.getInstance().getUserID();
	}
}
