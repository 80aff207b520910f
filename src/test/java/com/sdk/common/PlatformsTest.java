/*
 * Drives the game's sign-in, logout, share and tracking entry points on ddtank_vietnam under
 * Robolectric. It checks what reaches the engine, which activities get started and what the
 * recording trackers hold. login and choose play the Android side of a sign-in: login selects a
 * platform and starts it, expecting a showing dialog and an activity started for a result, and
 * choose answers the account picker. Each test then reads back engineCalls, the shadow activity's
 * started intents or static recording lists. Those lists are shared across tests, so tests clear
 * them first or use unique ids.
 */
package com.sdk.common;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.facebook.AppEventsLogger;
import com.facebook.SocialGraph;
import com.google.android.gms.analytics.Tracker;
import com.peldenia.ddtank.vn.GameTest;
import com.peldenia.ddtank.vn.ddtank_vietnam;
import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import server.ZaloRoutes;

public class PlatformsTest extends GameTest {
	/**
	 * Runs before every test, so each one starts from the state doLoadedComplete leaves, after an
	 * idle().
	 */
	@Before
	public void noLoading() {
		ddtank_vietnam.doLoadedComplete();
		idle();
	}

	/**
	 * True only when the most recent dialog Robolectric recorded exists and is still showing; if
	 * no dialog was ever shown it is false.
	 */
	private static boolean loading() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	/**
	 * Selects the platform by its number, starts the sign-in and asserts a dialog is showing. It
	 * returns the activity started for a result, taken off the shadow's queue so that a later call
	 * sees the next one.
	 */
	private IntentForResult login(int platform) {
		ddtank_vietnam.setSelectSdkPlatform(platform);
		ddtank_vietnam.doSdkLogin();
		idle();
		assertTrue(loading());
		return shadowOf(game).getNextStartedActivityForResult();
	}

	/**
	 * Registers a com.google account in the shadow AccountManager; a null token leaves no token
	 * for the "oauth2:profile email" scope, which the refused sign-in case below uses.
	 */
	private Account googleAccount(String name, String token) {
		Account account = new Account(name, "com.google");
		AccountManager accounts = AccountManager.get(game);
		shadowOf(accounts).addAccount(account);
		if (token != null) {
			accounts.setAuthToken(account, "oauth2:profile email", token);
		}
		return account;
	}

	/**
	 * Answers the account picker the way Android's chooser does, with RESULT_OK and the account's
	 * name and type as extras; fails first if the started activity was not the picker.
	 */
	private void choose(IntentForResult chooser, Account account) {
		assertEquals(GooglePlusGameSdkActivity.REQUEST_CODE_PICK_ACCOUNT, chooser.requestCode);
		game.onActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent()
				.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
				.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type));
	}

	/**
	 * Expects exactly one logout report to the engine, carrying the single argument true.
	 */
	private void logoutReports() {
		ddtank_vietnam.doLogout();
		idle();
		assertEquals(asList(asList(true)), engineCalls("nativeLogoutSdkCallback"));
	}

	@Test
	public void googleAccountSignsInAndOut() throws Exception {
		Account carol = googleAccount("carol@example.com", "token-carol");
		choose(login(2), carol);
		// Waits until the user name has been reported; the login callback is then expected as one
		// call with true, an empty string and the account's token.
		await(() -> !engineCalls("nativeSetUnameJni").isEmpty());
		assertEquals(asList(asList(true, "", "token-carol")), engineCalls("nativeLoginCallback"));
		assertEquals(asList(asList("carol@example.com")), engineCalls("nativeSetUnameJni"));
		assertFalse(loading());
		logoutReports();
	}

	@Test
	public void zaloSignsInAndOut() {
		IntentForResult signIn = login(5);
		assertEquals(ZaloOAuth.ACTION_LOGIN, signIn.intent.getAction());
		// Plays the Zalo login activity's reply; the code extra, not the uid, is what the engine
		// receives as the third argument.
		game.onActivityResult(signIn.requestCode, Activity.RESULT_OK, new Intent()
				.putExtra(ZaloOAuth.EXTRA_UID, "7001").putExtra(ZaloOAuth.EXTRA_CODE, "code-7001"));
		idle();
		assertEquals(asList(asList(true, "", "code-7001")), engineCalls("nativeLoginCallback"));
		assertFalse(loading());
		logoutReports();
	}

	@Test
	public void cancelledOrRefusedSignInsReportNothing() throws Exception {
		// Three sign-ins must end without any report: the Google picker cancelled with no data, a
		// Google account without a token, and a cancelled Zalo login.
		game.onActivityResult(login(2).requestCode, Activity.RESULT_CANCELED, null);
		idle();
		assertFalse(loading());

		choose(login(2), googleAccount("dave@example.com", null));
		// The tokenless account's sign-in is awaited until the dialog closes rather than settled
		// by one idle().
		await(() -> !loading());

		IntentForResult signIn = login(5);
		game.onActivityResult(signIn.requestCode, Activity.RESULT_CANCELED, new Intent());
		idle();
		assertFalse(loading());
		// The sum is zero only if neither the login callback nor the user name report happened in
		// any of the three cases.
		assertEquals(0, engineCalls("nativeLoginCallback").size() + engineCalls("nativeSetUnameJni").size());
	}

	/**
	 * Expects the next started activity to be a chooser wrapping an ACTION_SEND intent in
	 * EXTRA_INTENT, and returns that inner intent.
	 */
	private Intent shared() {
		idle();
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void sharingAndInvitesGoToTheShareChooser() {
		ddtank_vietnam.setSelectSdkPlatform(2);
		// Caption and picture arguments are not checked; the text is the message, a newline, then
		// the link.
		ddtank_vietnam.doSdkSharing("https://game.example/s", "Title", "cap", "Come play", "pic");
		Intent send = shared();
		assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Come play\nhttps://game.example/s", send.getStringExtra(Intent.EXTRA_TEXT));

		ddtank_vietnam.setSelectSdkPlatform(5);
		// Platform 5 invites go to the same chooser; with the null argument the text is still the
		// message plus the link.
		ddtank_vietnam.doSdkInviteFriends("Join me", null, "https://game.example/i");
		assertEquals("Join me\nhttps://game.example/i", shared().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void trackEventsGoToTheNamedTrackers() {
		// These recording lists are static and shared between tests, so they are emptied first.
		List<Map<String, String>> hits = GoogleTracker.getTracker(game).hits;
		hits.clear();
		AppEventsLogger.eventNames.clear();
		AppEventsLogger.eventParameters.clear();
		// The first argument names the trackers as a comma list: "GL,FB" reaches both and "GL"
		// only the Google tracker, hence two hits but one Facebook event.
		ddtank_vietnam.doSdkTrackEvent("GL,FB", "Shop", "Buy", "sword");
		ddtank_vietnam.doSdkTrackEvent("GL", "Shop", "Sell", "axe");
		assertEquals(2, hits.size());
		// The keys are Google Analytics hit parameters: hit type, event category, action and
		// label.
		assertEquals(asList("event", "Shop", "Buy", "sword"), fields(hits.get(0), "&t", "&ec", "&ea", "&el"));
		assertEquals(asList("event", "Shop", "Sell", "axe"), fields(hits.get(1), "&t", "&ec", "&ea", "&el"));
		assertEquals(asList("Shop"), AppEventsLogger.eventNames);
		assertEquals("Buy", AppEventsLogger.eventParameters.get(0).getString("action"));
		assertEquals("sword", AppEventsLogger.eventParameters.get(0).getString("label"));
	}

	@Test
	public void screenAndSocialMeasuresSendHits() {
		Tracker tracker = GoogleTracker.getTracker(game);
		tracker.hits.clear();
		ddtank_vietnam.doSdkScreenMeasure("Lobby");
		ddtank_vietnam.doSdkSocialInteractionMeasure("net", "like", "url");
		// &cd holds the screen name; &sn, &sa and &st hold the social network, action and target.
		assertEquals(asList("screenview", "Lobby"), fields(tracker.hits.get(0), "&t", "&cd"));
		assertEquals(asList("social", "net", "like", "url"), fields(tracker.hits.get(1), "&t", "&sn", "&sa", "&st"));
		assertEquals(2, tracker.hits.size());
	}

	/**
	 * Picks the named values from a hit in the given order, with null where a key is missing.
	 */
	private static List<String> fields(Map<String, String> hit, String... names) {
		String[] values = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			values[i] = hit.get(names[i]);
		}
		return asList(values);
	}

	@Test
	public void facebookSignInSubmitsTheUserToThePaymentServer() throws Exception {
		// ZaloRoutes.submitted is never cleared here, so a time-based id keeps earlier submissions
		// from matching.
		String id = "fb" + System.nanoTime();
		SocialGraph.reset();
		SocialGraph.addUser(id, "Erin", null, null);
		SocialGraph.signIn(id);
		ddtank_vietnam.setSelectSdkPlatform(1);
		ddtank_vietnam.doSdkInit();
		ddtank_vietnam.doSdkLogin();
		// Waits for any submission of this user, then requires the text after the id and its slash
		// to start with 1.
		await(() -> ZaloRoutes.submitted.toString().contains(id + "/"));
		assertTrue(ZaloRoutes.submitted.toString().contains(id + "/1"));
	}
}
