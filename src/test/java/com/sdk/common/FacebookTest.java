package com.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.SocialGraph;
import com.facebook.widget.WebDialog;
import com.peldenia.ddtank.vn.GameTest;
import com.peldenia.ddtank.vn.ddtank_vietnam;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

public class FacebookTest extends GameTest {
	private String bob;

	@Before
	public void fillGraph() {
		SocialGraph.reset();
		// A unique user id keeps the friend-list files, which are named after the user, distinct
		// between tests.
		bob = "b" + System.nanoTime();
		SocialGraph.addUser(bob, "Bob", "bobby", "bob.png");
		// f1 is invitable but not a friend, and f2 has no picture.
		SocialGraph.addUser("f1", "Ann", null, "ann.png");
		SocialGraph.addUser("f2", "Cid", null, null);
		SocialGraph.addUser("f3", "Dee", null, "dee.png");
		SocialGraph.addInvitableFriends(bob, "f1", "f2", "f3");
		SocialGraph.addFriends(bob, "f2", "f3");
		SocialGraph.signIn(bob);
		ddtank_vietnam.setSelectSdkPlatform(1);
		ddtank_vietnam.doSdkInit();
		idle();
	}

	private void login() throws Exception {
		// Waits for one more login callback than were already recorded, so repeated logins can
		// each be awaited.
		final int before = engineCalls("nativeLoginCallback").size();
		ddtank_vietnam.doSdkLogin();
		await(() -> engineCalls("nativeLoginCallback").size() > before);
	}

	private static WebDialog webDialog() {
		return (WebDialog) ShadowDialog.getLatestDialog();
	}

	private void deepLink(String requestIds) {
		// The deep link is delivered by replacing the intent between pause and resume.
		controller.pause();
		game.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?request_ids=" + requestIds)));
		controller.resume();
		idle();
	}

	@Test
	public void loginReportsTokenAndNameMapsGuestAndLogoutLeavesFreshSession() throws Exception {
		login();
		Session session = Session.getActiveSession();
		assertEquals(List.of(true, "", session.getAccessToken()), engineCalls("nativeLoginCallback").get(0));
		assertEquals(List.of(List.of("bobby")), engineCalls("nativeSetUnameJni"));
		// The guest-mapping request goes out in the background with the social id and source "16".
		await(() -> {
			synchronized (StandInServer.calls) {
				return StandInServer.calls.stream().anyMatch(c -> c.path.endsWith("mapguest")
						&& bob.equals(c.param("social_id")) && "16".equals(c.param("source")));
			}
		});

		// A second login reuses the active session and reports the same token.
		login();
		assertEquals(List.of(true, "", session.getAccessToken()), engineCalls("nativeLoginCallback").get(1));
		assertSame(session, Session.getActiveSession());

		// Logout closes the session and installs a new one in the CREATED state.
		ddtank_vietnam.doLogout();
		idle();
		assertTrue(session.getState().isClosed());
		assertNotSame(session, Session.getActiveSession());
		assertEquals(SessionState.CREATED, Session.getActiveSession().getState());

		SocialGraph.signIn("f1");
		login();
		assertEquals(List.of("Ann"), engineCalls("nativeSetUnameJni").get(2));
	}

	@Test
	public void cancelledLoginReportsNothingAndHidesLoading() {
		// With nobody signed in, the login is cancelled: nothing reaches the engine and the
		// loading dialog is hidden.
		SocialGraph.signIn(null);
		ddtank_vietnam.doSdkLogin();
		idle();
		assertTrue(engineCalls("nativeLoginCallback").isEmpty());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shareRecordsFeedPost() throws Exception {
		login();
		ddtank_vietnam.doSdkSharing("http://game.example/x", "Title", "Cap", "Desc", "http://pic.example/p");
		idle();
		// Completing the dialog records the post with the signed-in user as "from".
		webDialog().complete();
		Bundle post = SocialGraph.posts.get(0);
		assertEquals(List.of("http://game.example/x", "Title", "Cap", "Desc", "http://pic.example/p", bob),
				List.of(post.getString("link"), post.getString("name"), post.getString("caption"),
						post.getString("description"), post.getString("picture"), post.getString("from")));
	}

	@Test
	public void inviteSendsOneRequestToCheckedFriends() throws Exception {
		login();
		ddtank_vietnam.doSdkInviteFriends("Join me", null, null);
		idle();
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(PickFriendsActivity.class, intent).setup().get();
		idle();
		// The first child of the content view wraps the rows. Row 0 is the send control, and rows
		// 1 to 3 are checkboxes for f1, f2 and f3.
		ViewGroup list = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		list = (ViewGroup) list.getChildAt(0);
		assertEquals(4, list.getChildCount());
		assertEquals("Cid", ((CheckBox) list.getChildAt(2)).getText().toString());

		// With nothing checked, sending opens no request dialog.
		list.getChildAt(0).performClick();
		assertFalse(ShadowDialog.getLatestDialog() instanceof WebDialog);

		((CheckBox) list.getChildAt(1)).setChecked(true);
		((CheckBox) list.getChildAt(3)).setChecked(true);
		// Checking f1 and f3 sends a single request addressed to both.
		list.getChildAt(0).performClick();
		webDialog().complete();
		assertEquals(1, SocialGraph.requests.size());
		JSONObject request = SocialGraph.requests.values().iterator().next();
		assertEquals("Join me", request.getString("message"));
		assertEquals(bob, request.getJSONObject("from").getString("id"));
		JSONArray to = request.getJSONArray("to");
		assertEquals(List.of("f1", "f3"), List.of(to.getJSONObject(0).getString("id"), to.getJSONObject(1).getString("id")));
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
	}

	@Test
	public void friendListsAreWrittenWithPictureEntriesOnly() throws Exception {
		login();
		String dir = Cocos2dxHelper.getCocos2dxWritablePath();
		Session session = Session.getActiveSession();
		// Without an active session, the callback gets the type and an empty path, and no file is
		// written.
		Session.setActiveSession(null);
		ddtank_vietnam.getFaceBookListAsyn(1);
		idle();
		assertEquals(List.of(1, ""), engineCalls("nativeGetFaceBookListCallback").get(0));
		assertFalse(new File(dir, "friends_1_" + bob).exists());

		Session.setActiveSession(session);
		ddtank_vietnam.getFaceBookListAsyn(1);
		ddtank_vietnam.getFaceBookListAsyn(2);
		idle();
		// Each type writes its own file, friends_<type>_<user>. Type 1 lists invitable friends
		// that have a picture, so f2 is dropped; type 2 lists friends with a picture.
		assertEquals(List.of(List.of(1, ""), List.of(1, dir + "/friends_1_" + bob), List.of(2, dir + "/friends_2_" + bob)),
				engineCalls("nativeGetFaceBookListCallback"));
		assertEquals("[{\"objectID\":\"f1\",\"name\":\"Ann\",\"picture_link\":\"ann.png\"},"
				+ "{\"objectID\":\"f3\",\"name\":\"Dee\",\"picture_link\":\"dee.png\"}]",
				Files.readString(new File(dir, "friends_1_" + bob).toPath()));
		assertEquals("[{\"objectID\":\"f3\",\"name\":\"Dee\",\"picture_link\":\"dee.png\"}]",
				Files.readString(new File(dir, "friends_2_" + bob).toPath()));

		// After logout the type 1 file is rewritten as an empty array, giving four callbacks in
		// all.
		ddtank_vietnam.doLogout();
		idle();
		ddtank_vietnam.getFaceBookListAsyn(1);
		idle();
		assertEquals("[]", Files.readString(new File(dir, "friends_1_" + bob).toPath()));
		assertEquals(4, engineCalls("nativeGetFaceBookListCallback").size());
	}

	@Test
	public void appRequestDialogCompletesWithRequestId() throws Exception {
		login();
		ddtank_vietnam.sendRequest("f1", "", "");
		idle();
		// A cancelled request dialog reports nothing.
		webDialog().cancel();
		idle();
		assertTrue(engineCalls("nativeSendRequestCallback").isEmpty());

		ddtank_vietnam.sendRequest("f1,f3", "", "");
		idle();
		WebDialog dialog = webDialog();
		// The message must not be empty and is used as the title too.
		String message = dialog.params.getString("message");
		assertEquals("apprequests", dialog.action);
		assertFalse(message.isEmpty());
		assertEquals(message, dialog.params.getString("title"));
		dialog.complete();
		idle();
		String id = SocialGraph.requests.keySet().iterator().next();
		assertEquals(List.of(List.of(id)), engineCalls("nativeSendRequestCallback"));
	}

	@Test
	public void deepLinkReportsInviterOnceAndUnknownRequestAsEmpty() throws Exception {
		login();
		String id = SocialGraph.addRequest("f1", "hi", bob);
		// The link ending in an unknown id reports an empty string, and the one ending in a known
		// request reports it as JSON. The third link, with a new request, adds no callback, so the
		// inviter is reported only once.
		deepLink("a,b,999");
		deepLink("a,b," + id);
		deepLink(SocialGraph.addRequest("f3", "hi", bob));
		List<List<Object>> calls = engineCalls("nativeAnalyseSourceURLCallback");
		assertEquals(2, calls.size());
		assertEquals("", calls.get(0).get(0));
		JSONObject json = new JSONObject((String) calls.get(1).get(0));
		assertEquals(List.of(1, "f1", "Ann", bob, "Bob", id), List.of(json.get("type"), json.get("inviter_id"),
				json.get("inviter_name"), json.get("invitee_id"), json.get("invitee_name"), json.get("request_id")));
	}

	@Test
	public void deleteRequestAsksForRequestOfUser() throws Exception {
		login();
		ddtank_vietnam.deleteRequest();
		idle();
		// Without a deep-linked request, deleteRequest sends no callback. After one, it asks the
		// graph for the request id and then for the id joined to the user, and sends one callback.
		int asked = SocialGraph.paths.size();
		String id = SocialGraph.addRequest("f1", "hi", bob);
		deepLink(id);
		ddtank_vietnam.deleteRequest();
		idle();
		assertEquals(List.of(id, id + "_" + bob), SocialGraph.paths.subList(asked, SocialGraph.paths.size()));
		assertEquals(1, engineCalls("nativeDeleteRequestCallback").size());
	}

	@Test
	public void resumeAndPauseActivateAndDeactivateApp() {
		controller.pause();
		controller.resume();
		// Pause then resume logs "deactivate" and then "activate".
		assertEquals(List.of("deactivate", "activate"), AppEventsLogger.appStates);
	}
}
