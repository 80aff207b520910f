package com.peldenia.ddtank.vn;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.sdk.common.JniCallback;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start (the README's start command): Robolectric builds the game activity with the stand-ins up;
 * this prints what the screen shows and the calls the engine stand-in received.
 */
public class GameStart extends GameTest {
	@Test
	public void start() {
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		System.out.println("Screen: " + shadowOf(loading).getTitle() + " - " + shadowOf(loading).getMessage());
		System.out.println("Engine calls: " + JniCallback.calls);
	}
}
