/*
 * Checks what the game does on launch: the loading dialog titled with the app name, the launch
 * event sent to both the tracker and the event logger, and the guest account created by the
 * bootstrap. It also checks the exit confirmation dialog, whose negative button keeps the game and
 * whose positive button finishes it with exit status 0.
 */
package com.peldenia.ddtank.vn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.facebook.AppEventsLogger;
import com.peldenia.mwork.vn.R;
import com.sdk.common.GoogleTracker;
import com.sdk.common.MTO_BootStrapHelper;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.GuestAccountRoutes;
import utils.common.AppJniHelper;

public class LaunchTest extends GameTest {
	/**
	 * Finds the loading dialog among all shown dialogs by a title equal to the app name, or
	 * returns null. String.valueOf lets a null title compare as "null" instead of throwing.
	 */
	private Dialog loadingDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (game.getString(R.string.app_name).equals(String.valueOf(shadowOf(dialog).getTitle()))) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void launchRunsWholeOnCreate() throws Exception {
		Dialog loading = loadingDialog();
		assertTrue(loading.isShowing());
		assertEquals(game.getString(R.string.loading), String.valueOf(shadowOf((AlertDialog) loading).getMessage()));

		// The first tracker hit carries the event category under the key "&ec".
		Map<String, String> hit = GoogleTracker.getTracker(game).hits.get(0);
		assertEquals("AppLaunch", hit.get("&ec"));
		assertEquals("AppLaunch", AppEventsLogger.eventNames.get(0));

		await(() -> !MTO_BootStrapHelper.getUserID().isEmpty());
		assertTrue(GuestAccountRoutes.accounts.containsKey(MTO_BootStrapHelper.getUserID()));
	}

	@Test
	public void loadingShowsOnceAndCompleteDismisses() {
		Dialog loading = loadingDialog();
		// While the dialog is up, doLoading must not show another one, which is checked through
		// the count of shown dialogs.
		int shown = ShadowDialog.getShownDialogs().size();
		ddtank_vietnam.doLoading();
		idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		ddtank_vietnam.doLoadedComplete();
		idle();
		assertFalse(loading.isShowing());
	}

	@Test
	public void exitAsksToConfirm() {
		AppJniHelper.exitGame();
		idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.confirm_exit), String.valueOf(shadowOf(confirm).getMessage()));
		// The negative button leaves the game running.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(game.isFinishing());

		AppJniHelper.exitGame();
		idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(again);
		// The positive button asks for exit status 0, which exitStatusOf refuses and reports; the
		// activity is still marked as finishing.
		assertEquals(Integer.valueOf(0), exitStatusOf(() -> {
			again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}));
		assertTrue(game.isFinishing());
	}
}
