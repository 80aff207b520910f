package com.android.zing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zing.dbg.DB_Config;
import com.android.zing.dbg.lang.LanguageEnum;
import com.android.zing.dbg.lang.MultiLanguage;
import com.android.zing.dialog.ZME_DialogError;
import com.android.zing.dialog.ZME_ZC_H_Dialog;
import com.android.zing.directbill.DB_BillingListener;
import com.android.zing.directbill.DB_DirectBillChannel;
import com.android.zing.directbill.DB_DirectBilling;
import com.android.zing.directbill.DB_DirectBillingNative;
import com.android.zing.directbill.DB_Environment;
import com.android.zing.directbill.DB_RequestData;
import com.android.zing.directbill.dialog.DB_PaymentSelectorDialog;
import com.android.zing.directbill.dialog.DB_TelcoDialog;
import com.android.zing.directbill.dialog.DB_ZingCardDialog;
import com.peldenia.ddtank.vn.GameTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.BillingRoutes;
import server.StandInServer;
import server.StandInServer.Reply;

public class ZingBillingTest extends GameTest {
	private static final String BILLING_HOST = "dev-billing-api.example";
	private static int seq = 0;
	private final List<String> events = new ArrayList<>();
	private final DB_BillingListener listener = new DB_BillingListener() {
		public void onBillingComplete(String a, String b, DB_DirectBillChannel c, String d, String e) {
			add("complete", a, b, c, d, e);
		}

		public void onPaymentComplete(String a, DB_DirectBillChannel b, String c, String d) {
			add("payment", a, b, c, d);
		}

		public void onBillingError(String a, String b, String c, String d) {
			add("billingError", a, b, c, d);
		}

		public void onError(ZME_DialogError e) {
			add("error", e.getErrorCode(), e.getMessage());
		}

		public void onBillingCancel() {
			add("cancel");
		}
	};
	private final com.android.zing.dbg.DB_BillingListener dbgListener = new com.android.zing.dbg.DB_BillingListener() {
		public void onBillingWaiting(String a) {
			add("waiting", a);
		}

		public void onBillingComplete(String a, String b, com.android.zing.dbg.DB_DirectBillChannel c, String d, String e) {
			add("complete", a, b, c, d, e);
		}

		public void onBillingError(String a, String b, String c, String d) {
			add("billingError", a, b, c, d);
		}

		public void onBillingCancel() {
			add("cancel");
		}

		public void onError(ZME_DialogError e) {
			add("error", e.getErrorCode(), e.getMessage());
		}
	};
	private final DB_DirectBillingNative cards = new DB_DirectBillingNative(null, DB_Environment.DEVELOPMENT);

	@Before
	public void connectivity() {
		// the system's sticky connectivity broadcast, as on a connected device
		game.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void add(Object... parts) {
		events.add(Arrays.asList(parts).toString());
	}

	private static String ev(Object... parts) {
		return Arrays.asList(parts).toString();
	}

	private static String fresh(String prefix) {
		return prefix + (++seq) + "-" + System.nanoTime();
	}

	private static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static WebViewClient client(Dialog dialog) {
		return shadowOf(find(dialog.getWindow().getDecorView(), WebView.class)).getWebViewClient();
	}

	private static Map<String, String> hitOf(String appName) {
		synchronized (BillingRoutes.hits) {
			return BillingRoutes.hits.stream().filter(h -> appName.equals(h.get("appname"))).findFirst().orElse(null);
		}
	}

	private static void submit(Dialog form, String serial, String password) {
		((EditText) form.findViewById(R.id.serial)).setText(serial);
		((EditText) form.findViewById(R.id.password)).setText(password);
		form.findViewById(R.id.submit).performClick();
	}

	private static void back(Dialog dialog) {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Pays a transaction with a registered card in the direct card form; returns what the stand-in recorded. */
	private BillingRoutes.Transaction pay(String appId, String transId, int value) throws Exception {
		String serial = fresh("S");
		BillingRoutes.registerCard(serial, "pw", value);
		cards.requestZingCard("zmt-pay", game, appId, transId, "item", listener);
		submit(latest(), serial, "pw");
		await(() -> !events.isEmpty());
		events.clear();
		return BillingRoutes.transactions.get(BillingRoutes.transactions.size() - 1);
	}

	@Test
	public void cardPaymentThroughSelector() throws Exception {
		String transId = fresh("t");
		long submits = calls(BILLING_HOST, "/api/submit");
		cards.requestAllMethod("zmt-1", game, "app1", transId, "gold", listener);
		Dialog selector = latest();
		assertTrue(selector instanceof DB_PaymentSelectorDialog);
		selector.findViewById(R.id.zingcard).performClick();
		Dialog form = latest();
		assertTrue(form instanceof DB_ZingCardDialog);
		assertFalse(selector.isShowing());
		TextView error = (TextView) form.findViewById(R.id.error);

		submit(form, "", "pw");
		assertEquals(game.getString(R.string.card_data_empty), error.getText().toString());
		assertEquals(View.VISIBLE, error.getVisibility());

		String serial = fresh("S");
		submit(form, serial, "pw");
		await(() -> error.getText().toString().startsWith("The card was refused"));
		assertTrue(form.isShowing());
		assertTrue(events.isEmpty());

		BillingRoutes.registerCard(serial, "pw", 50000);
		submit(form, serial, "pw");
		await(() -> !events.isEmpty());
		BillingRoutes.Transaction t = BillingRoutes.transactions.get(BillingRoutes.transactions.size() - 1);
		assertEquals(Arrays.asList(ev("complete", t.transid, transId, "ZINGCARD", "50000", "40000")), events);
		assertEquals(Arrays.asList("zmt-1", "gold", "1"), Arrays.asList(t.zmt, t.appdata, t.pmcid));
		assertFalse(form.isShowing());
		assertEquals(submits + 2, calls(BILLING_HOST, "/api/submit"));

		events.clear();
		cards.requestZingCard("zmt-1", game, "app1", transId, "gold", listener);
		Dialog again = latest();
		submit(again, fresh("S"), "pw");
		await(() -> !events.isEmpty());
		assertEquals(Arrays.asList(ev("billingError", "-3", "transaction " + transId + " already paid", transId, "")), events);
		assertFalse(again.isShowing());
	}

	@Test
	public void telcoFormsPreselectReturnAndClose() throws Exception {
		cards.requestAllMethod("zmt-2", game, "app1", fresh("t"), "gold", listener);
		latest().findViewById(R.id.telco).performClick();
		Dialog telco = latest();
		assertTrue(telco instanceof DB_TelcoDialog);
		assertTrue(telco.findViewById(R.id.mobiLogo).isSelected());
		back(telco);
		assertFalse(telco.isShowing());
		assertTrue(latest() instanceof DB_PaymentSelectorDialog && latest().isShowing());
		latest().dismiss();

		int[] logos = { R.id.mobiLogo, R.id.vinaLogo, R.id.viettelLogo, R.id.mobiLogo };
		for (int i = 0; i < logos.length; i++) {
			String transId = fresh("t");
			if (i == 0) cards.requestMobi("zmt-2", game, "app1", transId, "gold", listener);
			if (i == 1) cards.requestVina("zmt-2", game, "app1", transId, "gold", listener);
			if (i == 2) cards.requestViettel("zmt-2", game, "app1", transId, "gold", listener);
			if (i == 3) cards.requestTelco("zmt-2", game, "app1", transId, "gold", listener);
			Dialog form = latest();
			for (int logo : new int[] { R.id.mobiLogo, R.id.vinaLogo, R.id.viettelLogo }) {
				assertEquals(logo == logos[i], form.findViewById(logo).isSelected());
			}
			back(form);
			assertFalse(form.isShowing());
			assertEquals(form, latest());
		}

		String transId = fresh("t");
		String serial = fresh("S");
		BillingRoutes.registerCard(serial, "pw", 20000);
		cards.requestVina("zmt-2", game, "app1", transId, "gold", listener);
		submit(latest(), serial, "pw");
		await(() -> !events.isEmpty());
		assertEquals(ev("complete", BillingRoutes.transactions.get(BillingRoutes.transactions.size() - 1).transid, transId,
				"TELCO_VINA", "20000", "16000"), events.get(0));

		events.clear();
		cards.requestZingCard("zmt-2", game, "app1", fresh("t"), "gold", listener);
		Dialog form = latest();
		form.findViewById(R.id.btnClose).performClick();
		assertEquals(Arrays.asList(ev("cancel")), events);
		assertFalse(form.isShowing());
	}

	@Test
	public void transactionStatusPolls() throws Exception {
		String transId = fresh("t");
		BillingRoutes.Transaction t = pay("app2", transId, 10000);
		String paid = ev("payment", t.transid, "ZINGCARD", "10000", "8000");
		int[][] cases = { { 2, 3 }, { 9, 5 } };
		for (int[] c : cases) {
			BillingRoutes.setProcessing(transId, c[0]);
			long polls = calls(BILLING_HOST, "/api/status");
			cards.getTransStatus(game, "zmt-3", "app2", transId, listener);
			await(() -> !events.isEmpty());
			assertEquals(Arrays.asList(c[0] < 5 ? paid : ev("error", -9999, "still processing")), events);
			assertEquals(polls + c[1], calls(BILLING_HOST, "/api/status"));
			events.clear();
		}

		cards.getTransStatus(game, "zmt-3", "app2", fresh("unknown"), listener);
		await(() -> !events.isEmpty());
		assertTrue(events.get(0).startsWith("[error, -4, "));
		events.clear();

		BillingRoutes.setFailed(transId, "refunded");
		cards.getTransStatus(game, "zmt-3", "app2", transId, listener);
		await(() -> !events.isEmpty());
		assertEquals(Arrays.asList(ev("error", -5, "refunded")), events);
		events.clear();

		// a final reply without the amounts
		StandInServer.route("/zing-billing/status", c -> Reply.json(new JSONObject().put("returnCode", 1)
				.put("data", new JSONObject().put("status", "success").put("transid", c.param("transid")))));
		DB_DirectBillingNative.mDBBaseUrl = "https://" + BILLING_HOST + "/zing-billing";
		cards.getTransStatus(game, "zmt-3", "app2", transId, listener);
		await(() -> !events.isEmpty());
		assertTrue(events.get(0), events.get(0).startsWith("[error, -9999, "));
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void screenHelpersNameTheDensity() {
		assertEquals(ScreenHelper.DensityType.XXHIGH, ScreenHelper.getInstance(game).densityType);
		assertEquals(com.android.zing.dbg.ScreenHelper.DensityType.XXHIGH, com.android.zing.dbg.ScreenHelper.getInstance(game).densityType);
	}

	@Test
	public void testDataFromTheStandIn() throws Exception {
		DB_Config config = new DB_Config();
		config.appIdOfDirectBilling = "app1";
		ZME_Base base = new ZME_Base(new ZME_Config("game1", "key", "secret", ZME_Environment.PRODUCTION));
		DB_RequestData[] data = { cards.genDataForTestOnly(), new DB_DirectBilling(base, DB_Environment.PRODUCTION).genDataForTestOnly() };
		com.android.zing.dbg.DB_RequestData dbg = new com.android.zing.dbg.DB_DirectBilling(game, config).genDataForTestOnly();
		List<JSONObject> generated = BillingRoutes.generated.subList(BillingRoutes.generated.size() - 3, BillingRoutes.generated.size());
		for (int i = 0; i < 3; i++) {
			JSONObject g = generated.get(i);
			List<String> got = i < 2 ? Arrays.asList(data[i].appId, data[i].transID, data[i].appData) : Arrays.asList(dbg.appId, dbg.transID, dbg.appData);
			assertEquals(Arrays.asList(g.getString("appid"), g.getString("transid"), g.getString("appdata")), got);
		}
	}

	@Test
	public void webBillingRedirects() throws Exception {
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		ZME_Base base = new ZME_Base(new ZME_Config("game1", "key", "secret", ZME_Environment.DEVELOPMENT));
		DB_DirectBilling web = new DB_DirectBilling(base, DB_Environment.DEVELOPMENT);
		DB_Config config = new DB_Config();
		config.appIdOfDirectBilling = "app1";
		com.android.zing.dbg.DB_DirectBilling dbgWeb = new com.android.zing.dbg.DB_DirectBilling(game, config);
		String[][] pages = {
				{ "udbg://success?tranxid=B1&apptranxid=t1&netamount=80&channel=2&grossamount=100", ev("complete", "B1", "t1", "TELCO_MOBI", "100", "80") },
				{ "udbg://failed?error_code=-7&error_msg=declined&tranxid=B2&apptranxid=t2", ev("billingError", "-7", "declined", "B2", "t2") },
				{ "udbg://cancel", ev("cancel") }, { "udbg://waiting?tranxid=B3", ev("waiting", "B3") } };
		for (String[] page : pages) {
			for (int dbg = 0; dbg < 2; dbg++) {
				if (dbg == 0) web.requestBill("zmt-4", DB_DirectBillChannel.ZINGCARD, game, "app1", "t1", "gold", listener);
				else dbgWeb.requestBill(com.android.zing.dbg.DB_DirectBillChannel.ZINGCARD, game, "app1", "t1", "gold", dbgListener);
				Dialog dialog = latest();
				WebView view = find(dialog.getWindow().getDecorView(), WebView.class);
				Uri url = Uri.parse(shadowOf(view).getLastLoadedUrl());
				assertEquals(dbg == 0 ? "test-billing.example" : "sandbox.billing.example", url.getHost());
				assertEquals("/chonkenhthanhtoan", url.getPath());
				assertEquals(Arrays.asList("1", "app1", "t1", "gold", "udbg://", dbg == 0 ? "zmt-4" : dbgWeb.getMzt(), dbg == 0 ? "game1" : "app1"),
						Arrays.asList(url.getQueryParameter("pmcid"), url.getQueryParameter("appid"), url.getQueryParameter("transid"),
								url.getQueryParameter("appdata"), url.getQueryParameter("url_redirect"), url.getQueryParameter("mzt"),
								url.getQueryParameter("appname")));
				assertTrue(client(dialog).shouldOverrideUrlLoading(view, page[0]));
				assertEquals(dbg == 0 && page[0].contains("waiting") ? Arrays.asList() : Arrays.asList(page[1]), events);
				assertFalse(dialog.isShowing());
				events.clear();
			}
		}

		dbgWeb.requestBill(com.android.zing.dbg.DB_DirectBillChannel.ATM, game, "app1", "t1", "gold", dbgListener);
		ImageView close = find(latest().getWindow().getDecorView(), ImageView.class);
		await(() -> close.getDrawable() != null);
		close.performClick();
		assertFalse(latest().isShowing());

		shadowOf(game.getApplication()).denyPermissions(Manifest.permission.INTERNET);
		web.requestBill("zmt-4", DB_DirectBillChannel.ZINGCARD, game, "app1", "t1", "gold", listener);
		assertTrue(latest() instanceof AlertDialog);
		assertEquals(MultiLanguage.getInstance().lang_requireInternet(base.getCurrentLang()),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void trackingHitReachesTheStandIn() throws Exception {
		DB_Config config = new DB_Config();
		config.appIdOfDirectBilling = "tracked";
		String mzt = new com.android.zing.dbg.DB_DirectBilling(game, config).getMzt();
		assertFalse(mzt.isEmpty());
		await(() -> hitOf("dbg:d:tracked") != null);
		Map<String, String> hit = hitOf("dbg:d:tracked");
		assertEquals(Arrays.asList(mzt, "dbg:d:tracked", "1"), Arrays.asList(hit.get("mzt"), hit.get("appname"), hit.get("act")));
		assertTrue(Math.abs(Long.parseLong(hit.get("ts")) - System.currentTimeMillis() / 1000) < 600);
		assertNotNull(hit.get("ir"));
	}

	@Test
	public void creditsHistoryDialog() throws Exception {
		ZME_ZC_HistoryListener history = new ZME_ZC_HistoryListener() {
			public void onViewComplete() {
				add("viewComplete");
			}

			public void onError(ZME_DialogError e) {
				add("error", e.getErrorCode(), e.getMessage());
			}
		};
		for (int i = 0; i < 2; i++) {
			ZME_ZC_H_Dialog dialog = new ZME_ZC_H_Dialog(game, "https://billing.example/history", history, LanguageEnum.EN);
			dialog.show();
			WebView view = find(dialog.getWindow().getDecorView(), WebView.class);
			WebViewClient client = client(dialog);
			if (i == 0) {
				assertFalse(client.shouldOverrideUrlLoading(view, "zmCredits://smsdeposit?phone=8088&sms=NAP%20100"));
				Intent sms = shadowOf(game).getNextStartedActivity();
				assertEquals(Arrays.asList(Intent.ACTION_SENDTO, "smsto:8088", "NAP 100"),
						Arrays.asList(sms.getAction(), sms.getDataString(), sms.getStringExtra("sms_body")));
				assertTrue(dialog.isShowing());
				assertTrue(client.shouldOverrideUrlLoading(view, "zmCredits://history"));
				assertEquals(Arrays.asList(ev("viewComplete")), events);
			} else {
				client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "https://billing.example/history");
				assertEquals(Arrays.asList(ev("error", WebViewClient.ERROR_HOST_LOOKUP, "host lookup")), events);
			}
			assertFalse(dialog.isShowing());
			events.clear();
		}
	}
}
