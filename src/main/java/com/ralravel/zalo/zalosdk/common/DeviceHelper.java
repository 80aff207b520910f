/*
 * Reports whether the context's current configuration is portrait; landscape and undefined both
 * give false.
 */
package com.ralravel.zalo.zalosdk.common;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceHelper {
	public static boolean isScreenPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
}
