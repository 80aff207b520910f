/*
 * Runs every payment: with a method extra it opens that channel directly, otherwise it lists the
 * served channels the option has not excluded. ATM and telco channels become CommonPaymentAdapter
 * pages shown through show, while SMS asks the server for a number and text and opens the
 * composer. The pages' tasks report back through onServerAnswer. done stops cancel and
 * onServerAnswer from reporting to the app's listener once an outcome has been reported.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralravel.zalo.zalosdk.common.Utils;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentService.PaymentMethodType;
import com.ralravel.zalo.zalosdk.resource.R;

import java.util.EnumSet;
import java.util.HashMap;

import org.json.JSONObject;

/** Hosts the payment pages: one channel's page, or the list of the channels an option leaves. */
public class PaymentChannelActivity extends Activity {
	/**
	 * Holds a PaymentMethodType name; onCreate turns it back with valueOf, which throws on an
	 * unknown name.
	 */
	static final String EXTRA_METHOD = "method";
	/** The channels this SDK serves, in list order. */
	private static final EnumSet<PaymentMethodType> CHANNELS = EnumSet.of(PaymentMethodType.SMS, PaymentMethodType.ATM, PaymentMethodType.TELCO_CARD);
	CommonPaymentAdapter.ProcessingDialog processing;
	CommonPaymentAdapter adapter;
	private boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made before any page, since every page's start() and the SMS path use it.
		processing = new CommonPaymentAdapter.ProcessingDialog(this);
		String method = getIntent().getStringExtra(EXTRA_METHOD);
		if (method != null) {
			open(PaymentMethodType.valueOf(method));
		} else {
			showChannels();
		}
	}

	private void showChannels() {
		showPlainPage("Chọn hình thức thanh toán");
		ViewGroup list = (ViewGroup) findViewById(R.id.channel_list);
		// An EnumSet iterates in enum declaration order, so the buttons come out SMS, ATM, telco
		// card.
		for (final PaymentMethodType type : CHANNELS) {
			// Channels in the option's excluded set get no button.
			if (!ZaloPaymentService.Instance.option.excluded.contains(type)) {
				Button button = new Button(this);
				button.setText(type == PaymentMethodType.SMS ? "Tin nhắn SMS" : type == PaymentMethodType.ATM ? "Thẻ ATM" : "Thẻ cào điện thoại");
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						open(type);
					}
				});
				list.addView(button);
			}
		}
		// With every channel excluded there is nothing to choose, so the payment is cancelled at
		// once.
		if (list.getChildCount() == 0) {
			cancel();
		}
	}

	private void showPlainPage(String title) {
		setContentView(R.layout.zalosdk_channel_list);
		// bindHeader needs channel_back and zalosdk_exit_ctl in the layout just set.
		bindHeader();
		((TextView) findViewById(R.id.payment_method_name)).setText(title);
	}

	private void open(PaymentMethodType type) {
		// Only SMS is handled here without a page object; a channel the factory does not serve
		// cancels.
		if (type != PaymentMethodType.SMS) {
			CommonPaymentAdapter page = PaymentAdapterFactory.create(this, type);
			if (page == null) {
				cancel();
			} else {
				show(page);
			}
			return;
		}
		showPlainPage("Tin nhắn SMS");
		processing.show();
		new PaymentTask<JSONObject>() {
			@Override
			protected JSONObject execute() {
				// SMS sends no fields beyond the order's own.
				return post("/v1/sms", ZaloPaymentService.Instance.info, new HashMap<String, String>());
			}

			@Override
			protected void onCompleted(JSONObject answer) {
				// returnCode 1 here means the server gave a number and text; anything else, a null
				// answer included, goes to onServerAnswer for its message.
				if (answer != null && answer.optInt("returnCode") == 1) {
					sendSms(answer.optString("phone"), answer.optString("content"));
				} else {
					onServerAnswer(answer);
				}
			}
		}.start(this);
	}

	/** Opens the SMS composer with the server's number and text; the payment then settles on the server. */
	private void sendSms(String phone, String text) {
		processing.hideView();
		Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		sms.putExtra("sms_body", text);
		try {
			startActivity(sms);
		} catch (ActivityNotFoundException e) {
			Utils.showAlertDialog(this, "Không mở được ứng dụng tin nhắn", null);
			// A failed launch leaves the activity open and nothing reported, so the user can still
			// leave through cancel.
			return;
		}
		done = true;
		finish();
		// The app learns only the transaction id here, not that the order was paid.
		ZaloPaymentService.Instance.listener.onSMSCallBack(ZaloPaymentService.Instance.info.appTranxID);
	}

	/**
	 * Takes a built page; start sets its layout, so the header is bound again to the new layout's
	 * views.
	 */
	void show(CommonPaymentAdapter page) {
		adapter = page;
		page.start();
		bindHeader();
	}

	private void bindHeader() {
		View.OnClickListener leave = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		};
		findViewById(R.id.channel_back).setOnClickListener(leave);
		findViewById(R.id.zalosdk_exit_ctl).setOnClickListener(leave);
	}

	/** Ends a paid order, or shows why the server refused it. */
	void onServerAnswer(JSONObject answer) {
		processing.hideView();
		// returnCode 1 is the paid case; amount and orderId fall back to 0 and an empty string
		// when absent.
		if (answer != null && answer.optInt("returnCode") == 1) {
			if (!done) {
				done = true;
				finish();
				ZaloPaymentService.Instance.listener.onComplete(new ZaloPaymentWraper(ZaloPaymentResultCode.ZAC_RESULTCODE_SUCCESS,
						answer.optLong("amount"), answer.optString("orderId")));
			}
		} else {
			// A null answer means post failed, by network or by unreadable JSON; the activity
			// stays open after either message.
			Utils.showAlertDialog(this, answer == null ? "Không kết nối được máy chủ thanh toán" : answer.optString("returnMessage"), null);
		}
	}

	private void cancel() {
		if (!done) {
			done = true;
			ZaloPaymentService.Instance.listener.onCancel();
		}
		// Finishes even when an outcome was already reported.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back always cancels the payment rather than going back to the channel list.
		cancel();
	}
}
