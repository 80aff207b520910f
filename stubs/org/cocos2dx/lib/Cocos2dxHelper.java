/*
 * Stand-in for the Cocos2d-x engine's helper: the writable path is the app's files directory.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
	private static String writablePath = "";

	public static void init(Context context) {
		writablePath = context.getFilesDir().getAbsolutePath();
	}

	public static String getCocos2dxWritablePath() {
		return writablePath;
	}
}
