/*
 * Exercises the app-side services of ddtank_vietnam under Robolectric. These cover guest account
 * registration and mapping against the test server's GuestAccountRoutes, native library updates,
 * APK install, native crash reporting, pay callbacks and the away reminder. guest waits for the
 * bootstrap helper to hold a user ID, and relaunch builds a fresh activity so that a test can
 * check what survives a restart. Server state (accounts, links, crash reports, request counts)
 * persists across tests, so tests use fresh time-based ids or compare counts before and after.
 */
package utils.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.mto.bootstrap.MTO_BootStrapManager;
import com.android.mto.bootstrap.utils.FileUtils;
import com.facebook.SocialGraph;
import com.peldenia.ddtank.vn.GameTest;
import com.peldenia.ddtank.vn.ddtank_vietnam;
import com.peldenia.mwork.vn.R;
import com.sdk.common.MTO_BootStrapHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import server.GuestAccountRoutes;

public class ServicesTest extends GameTest {
	/**
	 * Waits until a non-empty user ID is held and returns it; an empty string means there is none
	 * yet.
	 */
	private static String guest() throws InterruptedException {
		await(() -> !MTO_BootStrapHelper.getUserID().isEmpty());
		return MTO_BootStrapHelper.getUserID();
	}

	/**
	 * Builds a new ddtank_vietnam and runs it through create, start and resume, as after a
	 * restart, then idles.
	 */
	private static void relaunch() {
		Robolectric.buildActivity(ddtank_vietnam.class).setup();
		idle();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void firstLaunchRegistersAndNextLaunchRestores() throws Exception {
		String id = guest();
		assertTrue(GuestAccountRoutes.accounts.containsKey(id));
		// A restored guest must not register again, so the register count is read before the
		// relaunch and compared after it.
		long registered = calls("guestlogin.example", "/register");
		relaunch();
		assertEquals(id, MTO_BootStrapHelper.getUserID());
		assertEquals(registered, calls("guestlogin.example", "/register"));
	}

	@Test
	public void gameAndSignInMapToGuest() throws Exception {
		String id = guest();
		String g = "g" + System.nanoTime(), fb = "fb" + System.nanoTime();
		// Each mapping is stored on the server under a prefixed key: the game ID uses "0:" and,
		// below, the Facebook sign-in uses "16:".
		ddtank_vietnam.doMapGuestUserID(g);
		await(() -> id.equals(GuestAccountRoutes.links.get("0:" + g)));
		SocialGraph.reset();
		SocialGraph.addUser(fb, "Lan", null, null);
		SocialGraph.signIn(fb);
		// Platform 1 is the Facebook sign-in, answered after doSdkInit by the user SocialGraph has
		// signed in.
		ddtank_vietnam.setSelectSdkPlatform(1);
		ddtank_vietnam.doSdkInit();
		idle();
		ddtank_vietnam.doSdkLogin();
		await(() -> id.equals(GuestAccountRoutes.links.get("16:" + fb)));
		// Mapping a sign-in must not replace the guest user ID.
		assertEquals(id, MTO_BootStrapHelper.getUserID());
	}

	@Test
	public void mappingKeepsLinkedAccountAndRefusesUnknownGuest() throws Exception {
		String first = guest(), s = "s" + System.nanoTime(), t = "t" + System.nanoTime();
		ddtank_vietnam.doMapGuestUserID(s);
		// Waits for the link on the server and for the user_id session entry, so that clearing
		// storage below removes a saved session.
		await(() -> GuestAccountRoutes.links.containsKey("0:" + s) && FileUtils.getSes(game, "user_id") != null);
		// Wiping the local store makes the next launch look like a first one, which registers a
		// second guest.
		game.getSharedPreferences(FileUtils.FILE_STORAGE, Context.MODE_PRIVATE).edit().clear().commit();
		long devRegistered = calls("dev.guestlogin.example", "/api/public_html/register");
		// With mEnv at 0 the bootstrap calls go to the dev host, whose register count must rise by
		// exactly one; the finally block restores 1 for the other tests.
		MTO_BootStrapManager.mEnv = 0;
		try {
			relaunch();
			String second = guest();
			assertFalse(first.equals(second));
			assertEquals(devRegistered + 1, calls("dev.guestlogin.example", "/api/public_html/register"));
			// Mapping s again, which is already linked to the first guest, switches the current
			// user back to that guest, and this survives a relaunch.
			ddtank_vietnam.doMapGuestUserID(s);
			await(() -> first.equals(MTO_BootStrapHelper.getUserID()));
			relaunch();
			assertEquals(first, MTO_BootStrapHelper.getUserID());
			// With the second guest gone from the server, mapping t is refused: a 403 failure is
			// logged, no link is stored and the user stays the first guest.
			GuestAccountRoutes.accounts.remove(second);
			ddtank_vietnam.doMapGuestUserID(t);
			await(() -> ShadowLog.getLogsForTag("MTO_BootStrapManager").stream().anyMatch(l -> l.msg.contains("failed 403")));
			assertFalse(GuestAccountRoutes.links.containsKey("0:" + t));
			assertEquals(first, MTO_BootStrapHelper.getUserID());
		} finally {
			MTO_BootStrapManager.mEnv = 1;
		}
	}

	/**
	 * Copies the platform library file from java.library.path, taken as one directory, into dir
	 * and returns the copy; on Linux the name ddtank becomes libddtank.so.
	 */
	private File lib(String name, File dir) throws Exception {
		String file = System.mapLibraryName(name);
		File copy = new File(dir, file);
		Files.copy(Paths.get(System.getProperty("java.library.path"), file), copy.toPath());
		return copy;
	}

	@Test
	public void libraryUpdateCopiesStoresRestartsAndLoads() throws Exception {
		File dir = game.getCacheDir();
		// A path to a missing file changes nothing: the stored library path stays empty, no
		// restart alarm is set and the activity does not finish.
		AppJniHelper.updateCLib(new File(dir, "none.so").getPath(), "7");
		assertEquals("", AppHelper.getInstance().getClibPath(game));
		assertNull(alarms().peekNextScheduledAlarm());
		assertFalse(game.isFinishing());

		File a = lib("ddtank", dir), b = lib("game", dir);
		// The paths are joined by ';'. Each file is copied into clib under the writable path with
		// the version put before .so, so libddtank.so with "7" becomes libddtank7.so, and the
		// sources are deleted.
		AppJniHelper.updateCLib(a + ";" + b, "7");
		// The canonical form is needed because /proc/self/maps lists resolved paths.
		String clibDir = Cocos2dxHelper.getCocos2dxWritablePath() + "/clib/", realClibDir = new File(clibDir).getCanonicalPath() + "/";
		assertEquals(clibDir + "libddtank7.so;" + clibDir + "libgame7.so", AppHelper.getInstance().getClibPath(game));
		assertFalse(a.exists() || b.exists());
		// The restart is an alarm whose PendingIntent relaunches ddtank_vietnam while the current
		// activity finishes.
		Intent restart = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(ddtank_vietnam.class.getName(), restart.getComponent().getClassName());
		assertTrue(game.isFinishing());

		relaunch();
		// On Linux every file mapped into this process appears in /proc/self/maps, so finding both
		// names there shows that the relaunch loaded the stored libraries.
		String maps = new String(Files.readAllBytes(Paths.get("/proc/self/maps")));
		assertTrue(maps.contains(realClibDir + "libddtank7.so") && maps.contains(realClibDir + "libgame7.so"));
	}

	@Test
	public void installApkOpensInstaller() {
		AppJniHelper.installApk("/sdcard/update.apk");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The installer is opened with a file URI and the APK MIME type.
		assertEquals(Uri.fromFile(new File("/sdcard/update.apk")), view.getData());
		assertEquals("application/vnd.android.package-archive", view.getType());
	}

	@Test
	public void nativeCrashShowsNoticeAndUploadsReport() throws Exception {
		// Crash reports accumulate on the server across tests, so only those after this count are
		// read.
		int before = GuestAccountRoutes.crashReports.size();
		AppJniHelper.onNativeCrashed();
		Intent crash = shadowOf(game).getNextStartedActivity();
		assertEquals(AppJniHelper.getLogUploadUrl(), crash.getStringExtra("url"));
		// Starts CrashActivity with the intent the crash produced, which carries the log upload
		// URL.
		CrashActivity activity = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
		// The notice is expected as the first child of the content view.
		TextView notice = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(game.getString(R.string.crash_notice), notice.getText().toString());
		await(() -> GuestAccountRoutes.crashReports.size() > before);
		assertEquals("com.peldenia.mwork.vn", GuestAccountRoutes.crashReports.get(before).get("package"));
		assertTrue(GuestAccountRoutes.crashReports.get(before).containsKey("log"));
	}

	@Test
	public void payCallbackReachesEngineOnGlThread() {
		AppJniHelper.payCallback(true);
		// The callback is not delivered synchronously: nothing reaches the engine until idle()
		// runs the posted work, and then exactly one call with true arrives.
		assertTrue(engineCalls("nativePayCallback").isEmpty());
		idle();
		assertEquals(Collections.singletonList(Arrays.<Object>asList(true)), engineCalls("nativePayCallback"));
	}

	@Test
	public void reminderPostedOnlyWhileGameIsAway() throws Exception {
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// The reminder is expected as the next scheduled alarm once the game is destroyed.
		assertEquals(Integer.valueOf(0), destroyGame());
		ShadowAlarmManager.ScheduledAlarm reminder = alarms().peekNextScheduledAlarm();
		// Firing it while no game activity runs posts one notification with the reminder text.
		alarms().fireAlarm(reminder);
		idle();
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals(game.getString(R.string.local_notification_text), shadowOf(posted.get(0)).getContentText().toString());
		// Relaunching removes the posted reminder, and sending the same PendingIntent while the
		// game runs posts nothing.
		relaunch();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		reminder.operation.send();
		idle();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}
}
