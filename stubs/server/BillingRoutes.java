/*
 * Stand-in for the card billing API (/api/submit, /api/status on billing-api.example and
 * dev-billing-api.example), the billing web hosts' /test/gendata, the tracking endpoint
 * (mzt.example/hit) and the web dialogs' close-button image on static.example. A card is refused
 * unless a test has registered its serial and password with a value; a paid card's transaction is
 * recorded and /status answers it. Signed requests are checked by decrypting their "sig" with the
 * client's per-app key.
 */
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONObject;

import server.StandInServer.Call;
import server.StandInServer.Reply;

public final class BillingRoutes {
	/** One paid transaction. status is "success", "processing" or "failed". */
	public static final class Transaction {
		public String transid, apptransid, appid, appdata, pmcid, zmt, env, status = "success", message;
		public int gross, net, processingPolls;
	}

	public static final int CARD_REFUSED = -1001;
	public static final int FEE_PERCENT = 20;
	public static final String TEST_APP_ID = "1001";
	public static final String CLOSE_BUTTON_PATH = "/zme-sdk-sso3/images/zme_button_close-0.1.png";

	private static final Map<String, Integer> cards = new HashMap<>();
	/** Paid transactions, oldest first. */
	public static final List<Transaction> transactions = Collections.synchronizedList(new ArrayList<>());
	/** What /test/gendata handed out: appid, transid, appdata. */
	public static final List<JSONObject> generated = Collections.synchronizedList(new ArrayList<>());
	/** Tracking hits received: their parameters. */
	public static final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<>());

	private BillingRoutes() {
	}

	static void register() {
		for (String host : new String[] { "billing-api.example", "dev-billing-api.example" }) {
			StandInServer.route(host, "/api/submit", BillingRoutes::submit);
			StandInServer.route(host, "/api/status", BillingRoutes::status);
		}
		for (String host : new String[] { "billing.example", "test-billing.example", "sandbox.billing.example" }) {
			StandInServer.route(host, "/test/gendata", call -> genData());
		}
		StandInServer.route("mzt.example", "/hit", BillingRoutes::hit);
		StandInServer.route("static.example", CLOSE_BUTTON_PATH, call -> new Reply(200, "image/png", closeButton()));
	}

	/** The card with this serial and password pays this value (once). */
	public static synchronized void registerCard(String serial, String password, int value) {
		cards.put(serial + "\n" + password, value);
	}

	/** The next polls of /status for this transaction (app's or billing's id) answer "processing". */
	public static synchronized void setProcessing(String transid, int polls) {
		find(transid).processingPolls = polls;
	}

	/** This transaction failed: /status answers the message as an error. */
	public static synchronized void setFailed(String transid, String message) {
		Transaction t = find(transid);
		t.status = "failed";
		t.message = message;
	}

	private static synchronized Reply submit(Call call) throws Exception {
		for (String name : new String[] { "appid", "transid", "pmcid", "cserial", "cpasswd", "sig" }) {
			if (empty(call.param(name))) {
				return fail(-1, "missing " + name);
			}
		}
		JSONObject signed = decryptSig(call);
		String[][] pairs = { { "appid", "appid" }, { "transid", "transid" }, { "appdata", "appdata" }, { "pmcid", "pmcid" },
				{ "cserial", "cserial" }, { "cpasswd", "cpasswd" }, { "g", "zmt" } };
		for (String[] pair : pairs) {
			if (signed == null || !signed.optString(pair[0], "").equals(paramOrEmpty(call, pair[1]))) {
				return fail(-2, "invalid sig");
			}
		}
		if (find(call.param("transid")) != null) {
			return fail(-3, "transaction " + call.param("transid") + " already paid");
		}
		Integer value = cards.remove(call.param("cserial") + "\n" + call.param("cpasswd"));
		if (value == null) {
			return fail(CARD_REFUSED, "The card was refused: wrong serial or password.");
		}
		Transaction t = new Transaction();
		t.transid = "B" + (transactions.size() + 1) + "-" + System.currentTimeMillis();
		t.apptransid = call.param("transid");
		t.appid = call.param("appid");
		t.appdata = paramOrEmpty(call, "appdata");
		t.pmcid = call.param("pmcid");
		t.zmt = paramOrEmpty(call, "zmt");
		t.env = paramOrEmpty(call, "env");
		t.gross = value;
		t.net = value - value * FEE_PERCENT / 100;
		transactions.add(t);
		return ok(data(t));
	}

	private static synchronized Reply status(Call call) throws Exception {
		JSONObject signed = decryptSig(call);
		for (String name : new String[] { "transid", "appid", "env", "reqdate" }) {
			if (empty(call.param(name)) || signed == null || !signed.optString(name).equals(call.param(name))) {
				return fail(-2, "invalid sig");
			}
		}
		Transaction t = find(call.param("transid"));
		if (t == null || !t.appid.equals(call.param("appid"))) {
			return fail(-4, "no transaction " + call.param("transid"));
		}
		if ("failed".equals(t.status)) {
			return fail(-5, t.message);
		}
		String status = t.processingPolls > 0 ? "processing" : t.status;
		if (t.processingPolls > 0) {
			t.processingPolls--;
		}
		return ok(data(t).put("status", status));
	}

	private static synchronized Reply genData() throws Exception {
		int n = generated.size() + 1;
		JSONObject data = new JSONObject().put("appid", TEST_APP_ID).put("transid", "T" + n + "-" + System.currentTimeMillis())
				.put("appdata", "test-item-" + n);
		generated.add(data);
		return Reply.json(new JSONObject().put("error_code", 0).put("data", data));
	}

	private static Reply hit(Call call) throws Exception {
		for (String name : new String[] { "mzt", "appname", "act", "ts" }) {
			if (empty(call.param(name))) {
				return Reply.json(new JSONObject().put("error_code", -1).put("error_message", "missing " + name));
			}
		}
		hits.add(call.params);
		return Reply.json(new JSONObject().put("error_code", 0).put("data", new JSONObject()));
	}

	private static Transaction find(String transid) {
		synchronized (transactions) {
			for (Transaction t : transactions) {
				if (t.transid.equals(transid) || t.apptransid.equals(transid)) {
					return t;
				}
			}
		}
		return null;
	}

	private static JSONObject data(Transaction t) throws Exception {
		return new JSONObject().put("transid", t.transid).put("apptransid", t.apptransid).put("pmcid", t.pmcid)
				.put("gross", String.valueOf(t.gross)).put("net", String.valueOf(t.net));
	}

	private static Reply ok(JSONObject data) throws Exception {
		return Reply.json(new JSONObject().put("returnCode", 1).put("returnMessage", "success").put("data", data));
	}

	private static Reply fail(int code, String message) throws Exception {
		return Reply.json(new JSONObject().put("returnCode", code).put("returnMessage", message));
	}

	private static String paramOrEmpty(Call call, String name) {
		return call.param(name) == null ? "" : call.param(name);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * The client's sig: AES/CBC/PKCS5 of JSON under the app's payment key (hex MD5 of appid +
	 * ":payment"), whose own hex MD5 gives the AES key (first 16) and IV (last 16); URL-safe Base64.
	 */
	private static JSONObject decryptSig(Call call) {
		try {
			String hash = md5(md5(call.param("appid") + ":payment"));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hash.substring(0, 16).getBytes(StandardCharsets.US_ASCII), "AES"),
					new IvParameterSpec(hash.substring(16).getBytes(StandardCharsets.US_ASCII)));
			byte[] bytes = Base64.getMimeDecoder().decode(call.param("sig").replace('_', '/').replace('-', '+'));
			return new JSONObject(new String(cipher.doFinal(bytes), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return null;
		}
	}

	private static String md5(String text) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** A plain placeholder: a 50x50 dark red square. */
	private static byte[] closeButton() throws Exception {
		BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 50; x++) {
			for (int y = 0; y < 50; y++) {
				image.setRGB(x, y, 0xB71C1C);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
