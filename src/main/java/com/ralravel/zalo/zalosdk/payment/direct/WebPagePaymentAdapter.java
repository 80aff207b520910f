/*
 * Embeds the shared bank web view: initPage takes the bridge from GlobalData, registers this page
 * as the pages' JavaScript handler and adds the web view to its container. It has no submit task,
 * so its submit control does nothing. Messages from the page arrive through onJsPaymentResult,
 * while settlement runs through the bridge.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.ralravel.zalo.zalosdk.resource.GlobalData;
import com.ralravel.zalo.zalosdk.resource.R;

import org.json.JSONException;
import org.json.JSONObject;

/** Page 11: shows the bank's web page (OTP, or account login) that the ATM page handed over. */
public class WebPagePaymentAdapter extends CommonPaymentAdapter {
	private WebPaymentBridge bridge;

	WebPagePaymentAdapter(PaymentChannelActivity owner) {
		super(owner, null);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.zalosdk_web_page;
	}

	@Override
	protected String getPageString() {
		return "zalosdk_web_page";
	}

	@Override
	protected void initPage(Bundle bundle) {
		// Falls back to 2 when unset; 2 picks the OTP title, any other value the bank account
		// login title.
		int pageId = owner.getSharedPreferences("zacPref", Context.MODE_PRIVATE).getInt("pageId", 2);
		payment_method_name.setText(pageId == 2 ? "Nhập mã OTP" : "Đăng nhập tài khoản ngân hàng");
		// GlobalData.paymentBridge must be set before this page starts, and its web view must have
		// no parent, since addView rejects a child that already has one.
		bridge = GlobalData.paymentBridge;
		bridge.setPaymentJsInteface(this);
		((ViewGroup) owner.findViewById(R.id.web_container)).addView(bridge.webView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected PaymentTask<?> getPaymentTask() {
		return null;
	}

	/** The page's script result: a message is shown; the page's end comes through the bridge's return address. */
	@JavascriptInterface
	public void onJsPaymentResult(String result) {
		// Called by the page's script on a JavaScript thread rather than the UI thread, so the
		// dialogs are handled in a runOnUiThread post.
		try {
			// A missing message gives empty text and nothing is shown; e.g. {"message":"x"} shows
			// x, {} does nothing.
			final String msg = new JSONObject(result).optString("message", "");
			if (!TextUtils.isEmpty(msg)) {
				owner.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						processingDlg.hideView();
						bridge.stopLoading();
						alertDlg.showAlert(msg);
					}
				});
			}
		} catch (JSONException e) {
			// Input that is not JSON is only logged.
			e.printStackTrace();
		}
	}
}
