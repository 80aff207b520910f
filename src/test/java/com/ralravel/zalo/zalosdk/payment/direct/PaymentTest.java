package com.ralravel.zalo.zalosdk.payment.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.zing.dbg.MD5;
import com.peldenia.ddtank.vn.GameTest;
import com.peldenia.ddtank.vn.ddtank_vietnam;
import com.ralravel.zalo.zalosdk.resource.GlobalData;
import com.ralravel.zalo.zalosdk.resource.R;
import com.sdk.common.JniCallback;
import com.sdk.common.MTO_BootStrapHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import server.PaymentRoutes;
import server.StandInServer;

public class PaymentTest extends GameTest {
	private PaymentChannelActivity page;
	private String tranx;
	private final List<String> events = new ArrayList<String>();

	private void pay(int type) throws Exception {
		// The payment info must carry the guest user id, so the bootstrap has to finish first.
		await(() -> !MTO_BootStrapHelper.getUserID().isEmpty());
		// A fresh transaction id on each call keeps the ids of a second payment in the same test
		// distinct.
		tranx = "T" + System.nanoTime();
		// The type in the last argument picks the flow as these tests use it: 1 opens SMS, 2 the
		// ATM card form, 3 the channel list.
		ddtank_vietnam.doSdkPay(20000, "s1", tranx, "gold", "Vàng", "20000", "1", "{\"zalo_payment_type\":" + type + "}");
		idle();
		assertEquals(MTO_BootStrapHelper.getUserID(), ZaloPaymentService.Instance.info.appUser);
		final ZaloPaymentListener app = ZaloPaymentService.Instance.listener;
		// Each callback is recorded and then forwarded to the original listener, so the game still
		// gets the result.
		ZaloPaymentService.Instance.listener = new ZaloPaymentListener() {
			public void onSMSCallBack(String id) {
				events.add("sms " + id);
				app.onSMSCallBack(id);
			}

			public void onComplete(ZaloPaymentWraper result) {
				events.add("complete");
				app.onComplete(result);
			}

			public void onCancel() {
				events.add("cancel");
				app.onCancel();
			}
		};
		// The game only starts the channel activity, so the test takes that intent and builds the
		// activity itself.
		Intent intent = shadowOf(game).getNextStartedActivity();
		page = Robolectric.buildActivity(PaymentChannelActivity.class, intent).setup().get();
		idle();
	}

	private <T extends View> T view(int id) {
		return page.findViewById(id);
	}

	private void type(int id, String text) {
		((TextView) view(id)).setText(text);
		idle();
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private boolean shown(int id) {
		return view(id).isShown();
	}

	/** The message of the next alert (the page's, or the game's once the payment ends). */
	private String alertAfter(Runnable action) throws Exception {
		// The alert shown before the action is remembered, so waiting ends only on a new one.
		// Progress dialogs are alert dialogs too and are skipped, so the message returned is the
		// result and not a waiting notice.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private String submit() throws Exception {
		return alertAfter(() -> view(R.id.submit_photo).performClick());
	}

	/**
	 * Counts /v1/submit requests; comparing the count before and after proves that form errors
	 * never reach the server.
	 */
	private int submits() {
		int n = 0;
		synchronized (StandInServer.calls) {
			for (StandInServer.Call call : StandInServer.calls) {
				n += call.path.equals("/v1/submit") ? 1 : 0;
			}
		}
		return n;
	}

	/**
	 * The pay callback gets success, the transaction id, the amount as a float and the order id;
	 * transaction T1 gives "ORDER-T1".
	 */
	private void assertPaid() {
		idle();
		assertEquals(Arrays.asList(Arrays.<Object>asList(true, tranx, 20000f, "ORDER-" + tranx)), engineCalls("nativePayCallback"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void atmCardPaidWhenMarked() throws Exception {
		pay(2);
		assertEquals("Thanh toán bằng ATM", text(R.id.payment_method_name));
		assertTrue(shown(R.id.payment_method_amount) && text(R.id.payment_method_amount).contains("20000"));
		String card = "9704011234567890";
		// Typing the number makes the form pick the bank from the number, so the title changes to
		// the bank's name.
		type(R.id.cardNumber, card);
		type(R.id.cardHolderName, "NGUYEN VAN A");
		assertEquals("Ngân hàng A", text(R.id.payment_method_name));
		// An unpaid card is refused by the server, and the engine gets no pay callback.
		assertEquals("Giao dịch bị từ chối: thẻ chưa được thanh toán", submit());
		assertEquals(0, engineCalls("nativePayCallback").size());
		// Marking the card number as paid makes the next submit succeed.
		PaymentRoutes.markPaid(card);
		assertEquals("Bạn đã nạp thành công 20000 VNĐ", submit());
		assertPaid();
		assertEquals(Arrays.asList("complete"), events);
	}

	@Test
	public void atmFormAsksWhatTheBankNeeds() throws Exception {
		pay(2);
		int sent = submits();
		// Each number picks a bank with different fields. One asks for a card password, one for an
		// issue month and year, where 13 is rejected and 12 accepted, and one labels the date as
		// expiry. The submit count stays the same, so all these errors are local.
		type(R.id.cardNumber, "9704021234567890");
		assertEquals("Ngân hàng B", text(R.id.payment_method_name));
		assertTrue(shown(R.id.card_password_ctl) && !shown(R.id.date_container));
		assertEquals("Vui lòng nhập mật khẩu thẻ", submit());
		type(R.id.cardNumber, "9704031234567890");
		assertTrue(!shown(R.id.card_password_ctl) && shown(R.id.date_container));
		assertEquals("Ngày phát hành: ", text(R.id.zalosdk_card_date_lb_ctl));
		assertEquals("Vui lòng nhập tháng phát hành", submit());
		type(R.id.zalosdk_month_ctl, "13");
		assertEquals("Tháng phát hành không hợp lệ", submit());
		type(R.id.zalosdk_month_ctl, "12");
		assertEquals("Vui lòng nhập năm phát hành", submit());
		type(R.id.cardNumber, "9704041234567890");
		assertEquals("Ngày hết hạn: ", text(R.id.zalosdk_card_date_lb_ctl));
		assertEquals(sent, submits());

		// Clearing the field, typing a number no bank matches and then moving focus away opens the
		// bank picker. Choosing the row tagged "NHB" and confirming selects that bank and shows
		// its password field.
		type(R.id.cardNumber, "");
		type(R.id.cardNumber, "123456789");
		view(R.id.cardNumber).requestFocus();
		view(R.id.cardHolderName).requestFocus();
		idle();
		assertTrue(shown(R.id.popup_atm));
		ViewGroup rows = view(R.id.atm_listctn);
		View bankB = rows.findViewWithTag("NHB");
		bankB.performClick();
		view(R.id.atm_select_ok).performClick();
		assertTrue(!shown(R.id.popup_atm) && shown(R.id.card_password_ctl));
		assertEquals("Ngân hàng B", text(R.id.payment_method_name));
	}

	@Test
	public void cardScannerOnlyWithCameraPermission() throws Exception {
		pay(2);
		assertTrue(!shown(R.id.take_photo));
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		pay(2);
		view(R.id.take_photo).performClick();
		Intent scan = shadowOf(page).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), scan.getComponent().getClassName());
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, scan).setup().get();
		Intent capture = shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		assertTrue(camera.isFinishing());
	}

	@Test
	public void atmSavedCardNeedsItsLastDigits() throws Exception {
		// A saved card holds a masked number, month, year, the last four digits and an MD5 of the
		// full number. It is stored in "zacPref" under "bankCode" and under the bank's own key.
		String saved = "{\"autofill_cardName\":\"NGUYEN VAN A\",\"autofill_cardNumber\":\"970403123456xxxx\",\"autofill_cardMonth\":\"05\","
				+ "\"autofill_cardYear\":\"20\",\"autofill_digit\":\"5678\",\"autofill_cardNumberEncrypt\":\"" + MD5.md5("9704031234565678") + "\"}";
		game.getSharedPreferences("zacPref", Context.MODE_PRIVATE).edit().putString("bankCode", "NHC").putString("NHC", saved).commit();
		pay(2);
		assertTrue(shown(R.id.autofill_container) && !shown(R.id.normal_form_container));
		assertEquals("NGUYEN VAN A", text(R.id.card_name));
		// The masked number is shown in groups of four.
		assertEquals("9704-0312-3456-xxxx", text(R.id.card_serial_number));
		int sent = submits();
		type(R.id.fill_4_last_digit, "1111");
		// Wrong last digits are rejected locally, with no request sent.
		assertEquals("4 số cuối mã thẻ không chính xác", submit());
		assertEquals(sent, submits());
		type(R.id.fill_4_last_digit, "5678");
		assertEquals("Giao dịch bị từ chối: thẻ chưa được thanh toán", submit());
		// The number sent is the saved one with its x's replaced by the typed digits:
		// "970403123456" plus "5678".
		StandInServer.Call call = StandInServer.calls.get(StandInServer.calls.size() - 1);
		assertEquals(Arrays.asList("9704031234565678", "NHC", "05", "20"),
				Arrays.asList(call.param("cardNumber"), call.param("bankCode"), call.param("cardMonth"), call.param("cardYear")));
	}

	@Test
	public void atmThroughBankPage() throws Exception {
		String card = "9704019999888877";
		// For this card, submitting leads to a web view loading the bank page for the transaction
		// instead of a direct answer.
		PaymentRoutes.answerBankPage(card);
		pay(2);
		final ATMBankCardInfoPaymentAdapter atm = (ATMBankCardInfoPaymentAdapter) page.adapter;
		type(R.id.cardNumber, card);
		view(R.id.submit_photo).performClick();
		// Background work sets the bridge on a private field, so it is read by reflection and
		// awaited.
		final java.lang.reflect.Field field = ATMBankCardInfoPaymentAdapter.class.getDeclaredField("paymentBridge");
		field.setAccessible(true);
		await(() -> {
			try {
				return field.get(atm) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		WebView web = ((WebPaymentBridge) field.get(atm)).webView;
		assertEquals("https://payment.zalosdk.example/bank?appTranxID=" + tranx, shadowOf(web).getLastLoadedUrl());
		// The adapter is registered as the page's "paymentBridge" interface, so results from the
		// page arrive at onJsPaymentResult.
		assertEquals(atm, shadowOf(web).getJavascriptInterface("paymentBridge"));

		assertEquals("Thẻ chưa kích hoạt", alertAfter(() -> atm.onJsPaymentResult("{\"message\":\"Thẻ chưa kích hoạt\"}")));
		// pageId 1 with shouldStop false makes the adapter load a fillCard JavaScript call that
		// includes the card number.
		atm.onJsPaymentResult("{\"pageId\":1,\"shouldStop\":false}");
		idle();
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:fillCard(") && shadowOf(web).getLastLoadedUrl().contains(card));
		// pageId 2 switches the page to an OTP adapter. The same web view moves into web_container
		// and is also held by the global bridge.
		atm.onJsPaymentResult("{\"pageId\":2,\"otpimg\":\"\"}");
		idle();
		final WebPagePaymentAdapter otp = (WebPagePaymentAdapter) page.adapter;
		assertEquals("Nhập mã OTP", text(R.id.payment_method_name));
		assertEquals(view(R.id.web_container), web.getParent());
		assertEquals(web, GlobalData.paymentBridge.webView);
		assertEquals("Sai mã OTP", alertAfter(() -> otp.onJsPaymentResult("{\"message\":\"Sai mã OTP\"}")));

		PaymentRoutes.markPaid(tranx);
		// The return URL for a paid transaction is intercepted, so shouldOverrideUrlLoading
		// returns true, and the success alert follows.
		assertEquals("Bạn đã nạp thành công 20000 VNĐ", alertAfter(() -> assertTrue(shadowOf(web).getWebViewClient()
				.shouldOverrideUrlLoading(web, "https://payment.zalosdk.example/return?appTranxID=" + tranx))));
		assertPaid();
	}

	@Test
	public void smsOpensComposerWithServersNumberAndText() throws Exception {
		// The SMS flow finishes the page and opens the composer with the number and text from the
		// server. The listener gets only onSMSCallBack and the engine gets no pay callback.
		pay(1);
		await(() -> page.isFinishing());
		Intent sms = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:8088", sms.getDataString());
		assertEquals("NAP 0 " + tranx + " 20000", sms.getStringExtra("sms_body"));
		assertEquals(Arrays.asList("sms " + tranx), events);
		assertEquals(0, engineCalls("nativePayCallback").size());
	}

	@Test
	public void otherChannelsOfferTelcoCard() throws Exception {
		pay(3);
		ViewGroup list = view(R.id.channel_list);
		// Only the telco card channel is offered.
		assertEquals(1, list.getChildCount());
		assertEquals("Thẻ cào điện thoại", ((TextView) list.getChildAt(0)).getText().toString());
		list.getChildAt(0).performClick();
		int sent = submits();
		// An empty serial and pin are rejected locally.
		assertEquals("Vui lòng nhập số serial và mã thẻ", submit());
		assertEquals(sent, submits());
		// A nanoTime serial is unique, so marking it paid affects only this payment.
		String serial = String.valueOf(System.nanoTime());
		type(R.id.telco_serial, serial);
		type(R.id.telco_pin, "123456789012");
		assertEquals("Giao dịch bị từ chối: thẻ chưa được thanh toán", submit());
		PaymentRoutes.markPaid(serial);
		assertEquals("Bạn đã nạp thành công 20000 VNĐ", submit());
		assertPaid();

		// Recorders are cleared so that a second payment, closed with the exit control, can be
		// shown to report only a cancel.
		JniCallback.calls.clear();
		events.clear();
		pay(3);
		view(R.id.zalosdk_exit_ctl).performClick();
		idle();
		assertTrue(page.isFinishing());
		assertEquals(Arrays.asList("cancel"), events);
		assertEquals(0, engineCalls("nativePayCallback").size());
	}
}
