package utils.common;

/**
 * The game's native code reaches the activity's IApp through these static calls.
 */
public class AppJniHelper {
	private static final String LOG_UPLOAD_URL = "https://log.example/upload";
	private static IApp mApp;

	public static void init(IApp app) {
		mApp = app;
	}

	public static void updateCLib(String paths, String version) {
		mApp.updateCLib(paths, version);
	}

	public static void showLoading() {
		mApp.showLoading();
	}

	public static void hideLoading() {
		mApp.hideLoading();
	}

	public static void installApk(String path) {
		mApp.installApk(path);
	}

	public static void exitGame() {
		mApp.exitGame();
	}

	public static void onNativeCrashed() {
		mApp.onNativeCrashed();
	}

	public static void payCallback(boolean success) {
		mApp.payCallback(success);
	}

	public static String getLogUploadUrl() {
		return LOG_UPLOAD_URL;
	}
}
