package com.android.zing;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.android.zing.api.ZME_ASyncGraphAPI;
import com.android.zing.api.ZME_Me;
import com.android.zing.dbg.EncryptFactory;
import com.peldenia.ddtank.vn.GameTest;
import com.peldenia.ddtank.vn.ddtank_vietnam;
import com.sdk.common.BaseActivity;
import com.sdk.common.MTO_BootStrapHelper;
import com.sdk.common.ZingMeGameSdkActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.GuestAccountRoutes;
import server.StandInServer;
import server.StandInServer.Reply;
import server.ZaloRoutes;
import server.ZingRoutes;

public class ZingSocialTest extends GameTest {
	private static final String[] HOSTS = { "https://graph.example", "http://dev.graph.example" };
	/**
	 * Copy-on-write because listener callbacks can arrive from a worker thread while the test
	 * thread reads the list inside await.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	/**
	 * Records every listener callback as the method name plus its argument array, e.g.
	 * onProgress[100]. The proxy returns 0 for int-returning methods, because returning null there
	 * would fail when unboxed, and null for all others.
	 */
	private final ZME_ASyncGraphAPI.RequestListener listener = (ZME_ASyncGraphAPI.RequestListener) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] { ZME_ASyncGraphAPI.RequestListener.class }, (proxy, m, a) -> {
				events.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
				return m.getReturnType() == int.class ? 0 : null;
			});

	/**
	 * Static session holder kept by the SDK activity; tests ask it whether the session is valid.
	 */
	private static ZME_Base base() {
		return ReflectionHelpers.getStaticField(ZingMeGameSdkActivity.class, "mBase");
	}

	/**
	 * The loading indicator lives in a static field; null means it has been dismissed.
	 */
	private static Object loading() {
		return ReflectionHelpers.getStaticField(BaseActivity.class, "_loading");
	}

	/** Opens the sign-in dialog and plays the page's redirect. */
	private static void login(String redirect) {
		ddtank_vietnam.doSdkLogin();
		idle();
		// The dialog's web view is read from its field so the test can check the loaded URL and
		// drive its WebViewClient.
		WebView page = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mWebView");
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://oauth.example/authorize?api_key=YOUR_SECRET_KEY&redirect_uri=zmconnect"));
		// Passing the redirect to shouldOverrideUrlLoading plays the page's redirect, which is how
		// the dialog receives either the token or an error.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
		idle();
	}

	/** Signs the user in through platform 3; returns the token once the profile has reached the engine. */
	private static String signIn(String user) throws Exception {
		ddtank_vietnam.setSelectSdkPlatform(3);
		ddtank_vietnam.doSdkInit();
		String redirect = ZingRoutes.signIn(user);
		login(redirect);
		// The user name is the last value the sign-in chain sends to the engine, so waiting for it
		// means the whole chain has run.
		await(() -> !engineCalls("nativeSetUnameJni").isEmpty());
		// Everything after the first '=' is the token; a redirect ending in "access_token=abc"
		// yields "abc".
		return redirect.substring(redirect.indexOf('=') + 1);
	}

	/**
	 * Passes once any record contains every expected key/value pair; extra keys in a record are
	 * ignored. The list is locked because the server thread appends to it.
	 */
	private static void awaitRecorded(List<Map<String, String>> records, Map<String, String> expected) throws Exception {
		await(() -> {
			synchronized (records) {
				return records.stream().anyMatch(r -> r.entrySet().containsAll(expected.entrySet()));
			}
		});
	}

	@Test
	public void signInReportsTokenAndUserToEngineGuestAccountsAndPaymentSdk() throws Exception {
		// Sign-in starts only after the bootstrap has produced a guest user id.
		await(() -> !MTO_BootStrapHelper.getUserID().isEmpty());
		String token = signIn("alice");
		String id = ZingRoutes.userId("alice");
		// The guest-account link is keyed by "18:" plus the social id, and the payment side must
		// receive the id followed by "/4". Both arrive through background requests, so they are
		// awaited.
		await(() -> GuestAccountRoutes.links.containsKey("18:" + id) && ZaloRoutes.submitted.toString().contains(id + "/4"));
		// Exactly one login callback, carrying success, an empty string and the token.
		assertEquals(asList(asList(true, "", token)), engineCalls("nativeLoginCallback"));
		assertEquals(asList(asList("alice")), engineCalls("nativeSetUnameJni"));
		assertTrue(base().isSessionValid(game));
		assertNull(loading());
	}

	@Test
	public void refusedSignInEndsSessionAndClosedOneHidesLoading() throws Exception {
		// A valid session exists first, so the refused redirect is shown to end it.
		signIn("carol");
		login("zmconnect://oauth?error_code=-6&error_message=logged+out");
		assertFalse(base().isSessionValid(game));
		assertNull(loading());

		// A second attempt is closed with back; the indicator must disappear and no further login
		// callback may come, leaving only the first sign-in's.
		ddtank_vietnam.doSdkLogin();
		idle();
		assertNotNull(loading());
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();
		assertNull(loading());
		assertEquals(1, engineCalls("nativeLoginCallback").size());
	}

	@Test
	public void signOutEndsSessionAndTellsEngine() throws Exception {
		signIn("dave");
		ddtank_vietnam.doLogout();
		idle();
		assertFalse(base().isSessionValid(game));
		assertEquals(asList(asList(true)), engineCalls("nativeLogoutSdkCallback"));
	}

	@Test
	public void shareIsPostedForTheSignedInUser() throws Exception {
		signIn("erin");
		ddtank_vietnam.doSdkSharing("https://game.example/l", "Name", "Caption", "Desc", "https://game.example/p.png");
		awaitRecorded(ZingRoutes.posts, Map.of("user", "erin", "link", "https://game.example/l", "action_link", "https://game.example/l",
				"name", "Name", "caption", "Caption", "description", "Desc", "picture", "https://game.example/p.png"));
	}

	@Test
	public void inviteIsSentForTheSignedInUser() throws Exception {
		signIn("fay");
		ddtank_vietnam.doSdkInviteFriends("Come", "42", "https://game.example/i");
		awaitRecorded(ZingRoutes.invites, Map.of("user", "fay", "gameid", "42", "friends", "https://game.example/i"));
	}

	@Test
	public void graphCallWithoutSessionReportsTheServerError() throws Exception {
		new ZME_Me(new ZME_Base(new ZME_Config("app", "key", "secret", ZME_Environment.DEVELOPMENT))).getInfo(game, null, listener);
		await(() -> !events.isEmpty());
		assertEquals(asList("onZmeError[com.android.zing.ZME_Error: access token invalid]"), events);
	}

	/**
	 * Turns a call into a comparable string: its result prefixed with "no error: ", or the error's
	 * code, message and type joined by spaces.
	 */
	private static String error(Callable<Object> call) throws Exception {
		try {
			return "no error: " + call.call();
		} catch (ZME_Error e) {
			return e.getErrorCode() + " " + e.getMessage() + " " + e.getErrorType();
		}
	}

	@Test
	public void requestsUnwrapDataOrThrowTheServerErrorOverHttpsAndHttp() throws Exception {
		String redirect = ZingRoutes.signIn("gus");
		// The bill route echoes the code parameter as returnCode and data, with the message
		// "answer <code>"; code=-7 gives returnCode -7 and the message "answer -7".
		StandInServer.route("/zing-social/bill", c -> Reply.json(new JSONObject().put("returnCode", Integer.parseInt(c.param("code")))
				.put("returnMessage", "answer " + c.param("code")).put("data", c.param("code"))));
		for (String host : HOSTS) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", redirect.substring(redirect.indexOf('=') + 1));
			// With a valid token, /me returns the profile object for the signed-in user.
			assertEquals("gus", ((JSONObject) ZME_Connection.request(host + "/me", params)).getString("username"));
			// returnCode 1 makes requestBill return the data field, here "1".
			assertEquals("1", ZME_Connection.requestBill(host + "/zing-social/bill?code=1", new HashMap<String, String>()));
			// Without a token, the code, message and type all come from the server's error body.
			assertEquals("-13 access token invalid OAuthException", error(() -> ZME_Connection.request(host + "/me", new HashMap<String, String>())));
			// Bill errors carry no type, so the joined string ends in a space.
			assertEquals("-7 answer -7 ", error(() -> ZME_Connection.requestBill(host + "/zing-social/bill?code=-7", new HashMap<String, String>())));
		}
		// nothing listens on port 1
		assertThrows(IOException.class, () -> ZME_Connection.request("http://graph.example:1/me", new HashMap<String, String>()));
	}

	@Test
	public void uploadSendsFileAsMultipartAndReportsProgress() throws Exception {
		// The route echoes the request's content type and raw body, so the test can check the
		// multipart framing.
		StandInServer.route("/zing-social/upload", c -> Reply.json(new JSONObject().put("error_code", 0)
				.put("data", c.contentType + "\n" + new String(c.body, "UTF-8"))));
		File photo = new File(game.getFilesDir(), "pic.png");
		Files.write(photo.toPath(), "PNGDATA".getBytes());
		for (String host : HOSTS) {
			// Cleared for each host so each pass sees only its own progress callbacks.
			events.clear();
			Map<String, String> params = new HashMap<String, String>();
			params.put("caption", "hi");
			String body = (String) ZME_Connection.upload(photo, host + "/zing-social/upload", params, listener, 4096);
			assertTrue(body, body.startsWith("multipart/form-data; boundary=ZiNgMeGr@pApI\n--ZiNgMeGr@pApI\r\n"));
			assertTrue(body, body.contains("name=\"caption\"\r\n\r\nhi\r\n"));
			assertTrue(body, body.endsWith("filename=\"pic.png\"\r\nContent-Type: image/png\r\n\r\nPNGDATA\r\n--ZiNgMeGr@pApI--\r\n"));
			// Progress starts with the file length (7 for the seven bytes of "PNGDATA"), reports
			// 100 once, then finishes.
			assertEquals(asList("onProgressStarted[7]", "onProgress[100]", "onProgressFinished"), events);
		}
		StandInServer.route("/zing-social/refused", c -> Reply.json(new JSONObject().put("error_code", -7).put("error_type", "quota")));
		// An error body with code -7 and no message yields "unknown error" as the message and
		// "quota" as the type.
		assertEquals("-7 unknown error quota", error(() -> ZME_Connection.upload(photo, HOSTS[1] + "/zing-social/refused", new HashMap<String, String>(), listener, 4096)));
		File gone = new File(game.getFilesDir(), "gone.png");
		// the missing file ends the request at once, not by the server's read timeout
		assertTrue(error(() -> ZME_Connection.upload(gone, HOSTS[1] + "/zing-social/upload", new HashMap<String, String>(), null, 4096))
				.endsWith("httpclient-ClientProtocolException"));
	}

	@Test
	public void referrerIsKeptEncodedAndAnIntentWithoutOneChangesNothing() {
		// The referrer extra is stored; getir returns "1|" followed by an encoded form that the
		// factory for "1" decodes with the key "IR".
		ZME_IR.passIR(game, new Intent().putExtra("referrer", "utm_source=zs"));
		String ir = ZME_IR.getir(game);
		assertTrue(ir.startsWith("1|"));
		assertEquals("utm_source=zs", EncryptFactory.factory("1").decode("IR", ir.substring(2)));
		// An intent without a referrer leaves the stored value unchanged, both through getir and
		// in the shared-preferences entry.
		ZME_IR.passIR(game, new Intent());
		assertEquals(ir, ZME_IR.getir(game));
		assertEquals(ir, game.getSharedPreferences("zme-sdk-1.0", Context.MODE_PRIVATE).getString("zme-ir", null));
	}
}
