package com.peldenia.ddtank.vn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Looper;

import com.facebook.AppEventsLogger;
import com.sdk.common.GoogleTracker;
import com.sdk.common.JniCallback;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/** Launches the game activity as the program does, with the stand-ins up. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected ActivityController<ddtank_vietnam> controller;
	protected ddtank_vietnam game;

	@Before
	public void launchGame() throws Exception {
		StandInServer.start();
		// These recorders are static and shared across tests, so they are emptied before each
		// launch.
		JniCallback.calls.clear();
		AppEventsLogger.eventNames.clear();
		GoogleTracker.getTracker(RuntimeEnvironment.getApplication()).hits.clear();
		// the installed package is signed, as on a device
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.peldenia.mwork.vn").signatures = new Signature[] { new Signature("0a0b0c") };
		// setup() takes the activity through create, start, resume and visible; idle then runs
		// whatever the launch posted.
		controller = Robolectric.buildActivity(ddtank_vietnam.class).setup();
		game = controller.get();
		idle();
	}

	@After
	public void closeLoading() {
		ddtank_vietnam.doLoadedComplete();
		idle();
	}

	/**
	 * Runs every task queued on the main looper, including tasks those tasks post.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background work posts back to it), for up to 10 s. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms until the deadline. The looper is idled before each check so results
		// posted back from worker threads are delivered first. The test fails after 10 s.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("condition not reached in 10 s");
	}

	/** The arguments of each call the engine received for the method, oldest first. */
	protected static List<List<Object>> engineCalls(String method) {
		// Copies matching argument lists while holding the lock; two nativeLoginCallback calls
		// give a two-element list.
		List<List<Object>> found = new ArrayList<List<Object>>();
		synchronized (JniCallback.calls) {
			for (JniCallback.Call call : JniCallback.calls) {
				if (call.method.equals(method)) {
					found.add(call.args);
				}
			}
		}
		return found;
	}

	/** How many requests the stand-in server has received for the host and path. */
	protected static long calls(String host, String path) {
		synchronized (StandInServer.calls) {
			return StandInServer.calls.stream().filter(c -> c.host.equals(host) && c.path.equals(path)).count();
		}
	}

	/** Runs the action with System.exit refused; returns the status it asked to exit with, or null. */
	protected static Integer exitStatusOf(Runnable action) {
		// One-element array so the anonymous manager can write the status.
		final Integer[] status = { null };
		SecurityManager previous = System.getSecurityManager();
		// checkExit records the code and then throws, so the exit does not happen. checkPermission
		// is empty so that putting the previous manager back is allowed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}

			@Override
			public void checkPermission(Permission permission) {
			}
		});
		try {
			action.run();
		} catch (RuntimeException e) {
			if (status[0] == null) {
				throw e;
			}
		} finally {
			// The previous manager is restored even when the action throws.
			System.setSecurityManager(previous);
		}
		return status[0];
	}

	/** Destroys the game as the system does; its System.exit(0) is refused. */
	protected Integer destroyGame() {
		return exitStatusOf(new Runnable() {
			@Override
			public void run() {
				controller.pause().stop().destroy();
			}
		});
	}
}
