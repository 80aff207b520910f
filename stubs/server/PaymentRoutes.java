/*
 * Stand-in for the payment server (payment.zalosdk.example) that the payment pages post to. Every post
 * carries the order and its mac; the mac is recomputed (HMAC of HMACHelper.HMACS mode 1 under the app's
 * private key) and a post whose mac differs is refused. A card or transaction is refused as unpaid unless
 * a test has called markPaid for it; answerBankPage makes a card's submit answer a bank page address.
 */
package server;

import com.ralravel.zalo.zalosdk.payment.direct.HMACHelper;
import com.sdk.common.ZaloPaymentActivity;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import server.StandInServer.Call;
import server.StandInServer.Reply;

public final class PaymentRoutes {
	static final String HOST = "payment.zalosdk.example";
	/** The number the SMS of a transaction goes to. */
	public static final String SMS_NUMBER = "8088";
	private static final Set<String> paid = ConcurrentHashMap.newKeySet();
	private static final Set<String> bankPageCards = ConcurrentHashMap.newKeySet();
	private static final Map<String, String> cardOfTranx = new ConcurrentHashMap<>();
	/** Order id of each paid transaction (appTranxID to order id). */
	public static final Map<String, String> orders = new ConcurrentHashMap<>();

	private PaymentRoutes() {
	}

	/** Marks a card (ATM number or telco serial) or a transaction (appTranxID) as paid. */
	public static void markPaid(String cardOrTranx) {
		paid.add(cardOrTranx);
	}

	/** Makes a submit of this card number answer the bank page's address. */
	public static void answerBankPage(String cardNumber) {
		bankPageCards.add(cardNumber);
	}

	static void register() {
		StandInServer.route(HOST, "/v1/submit", call -> checked(call, () -> {
			String tranx = call.param("appTranxID");
			String card = "telco".equals(call.param("channel")) ? call.param("serial") : call.param("cardNumber");
			cardOfTranx.put(tranx, card);
			if (bankPageCards.contains(card)) {
				return new JSONObject().put("returnCode", 2)
						.put("url", "https://" + HOST + "/bank?appTranxID=" + URLEncoder.encode(tranx, StandardCharsets.UTF_8));
			}
			return settle(call, card);
		}));
		StandInServer.route(HOST, "/v1/status", call -> checked(call, () -> settle(call, cardOfTranx.get(call.param("appTranxID")))));
		StandInServer.route(HOST, "/v1/sms", call -> checked(call, () -> new JSONObject().put("returnCode", 1).put("phone", SMS_NUMBER)
				.put("content", "NAP " + call.param("appID") + " " + call.param("appTranxID") + " " + call.param("amount"))));
	}

	private interface Answer {
		JSONObject get() throws Exception;
	}

	private static Reply checked(Call call, Answer answer) throws Exception {
		if (!expectedMac(call).equals(call.param("mac"))) {
			return Reply.json(refusal(-2, "Chữ ký giao dịch không hợp lệ"));
		}
		return Reply.json(answer.get());
	}

	private static JSONObject settle(Call call, String card) throws Exception {
		String tranx = call.param("appTranxID");
		if (!paid.contains(tranx) && (card == null || !paid.contains(card))) {
			return refusal(-1, "Giao dịch bị từ chối: thẻ chưa được thanh toán");
		}
		String orderId = orders.computeIfAbsent(tranx, t -> "ORDER-" + t);
		return new JSONObject().put("returnCode", 1).put("orderId", orderId).put("amount", Long.parseLong(call.param("amount")));
	}

	private static JSONObject refusal(int code, String message) throws Exception {
		return new JSONObject().put("returnCode", code).put("returnMessage", message);
	}

	/** appID appTranxID amount, each item as itemID.itemName.itemPrice.itemQuantity, appTime description embedData. */
	private static String expectedMac(Call call) throws Exception {
		StringBuilder sb = new StringBuilder(call.param("appID") + call.param("appTranxID") + call.param("amount"));
		JSONArray items = new JSONArray(call.params.getOrDefault("items", "[]"));
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			sb.append(item.getString("itemID")).append('.').append(item.getString("itemName")).append('.')
					.append(item.getLong("itemPrice")).append('.').append(item.getLong("itemQuantity"));
		}
		sb.append(call.param("appTime")).append(call.param("description")).append(call.param("embedData"));
		return HMACHelper.HMacHexStringEncode(HMACHelper.HMACS.get(1), ZaloPaymentActivity.privateKey1, sb.toString());
	}
}
