package utils.common;

import android.content.Context;

/**
 * Keeps the ';'-separated list of updated native library paths.
 */
public class AppHelper {
	private static final String PREFS = "clib";
	private static final String KEY_PATH = "clib_path";
	private static AppHelper instance;

	public static synchronized AppHelper getInstance() {
		if (instance == null) {
			instance = new AppHelper();
		}
		return instance;
	}

	public String getClibPath(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PATH, "");
	}

	public void setClibPath(Context context, String paths) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_PATH, paths).commit();
	}

	/** Sub-folder of the writable path, with its slashes. */
	public String getClibSubdir() {
		return "/clib/";
	}
}
