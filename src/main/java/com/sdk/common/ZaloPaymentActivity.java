/*
 * Builds a signed payment request for a single in-game item, launches the Zalo payment flow and
 * reports a successful payment back to the native game. setPaymentInfo must run before pay,
 * because it parses the JSON options into mObject and stores the signed ZaloPaymentInfo that both
 * pay and paySuccess read. pay picks the payment method from those options, and each listener
 * sends completion to paySuccess. paySuccess forwards the order to native code on the GL thread
 * and shows a confirmation dialog. The static activity set by setCurrentActivity is shared by all
 * instances and must be a Cocos2dxActivity.
 */
package com.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.ralravel.zalo.zalosdk.payment.direct.HMACHelper;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentInfo;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentItem;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentListener;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentOption;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentResultCode;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentService;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentWraper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class ZaloPaymentActivity {
	/**
	 * Shared by every instance; pay and paySuccess both use it, so setCurrentActivity has to be
	 * called before either.
	 */
	protected static Activity _gameActivity;
	public static void setCurrentActivity(final Activity activity) {
		_gameActivity = activity;
	}
	/**
	 * Copied into every request and also the first field of the MAC input, so changing it changes
	 * every signature.
	 */
	public static final long appID = 0L; // placeholder app id
	/**
	 * Used only as the HMAC key over the concatenated request fields in setPaymentInfo.
	 */
	public static final String privateKey1 = "YOUR_PRIVATE_KEY";
	/**
	 * Request built by the last successful setPaymentInfo; pay sends it and paySuccess reads its
	 * appTranxID and amount.
	 */
	private ZaloPaymentInfo mPaymentInfo;
	/**
	 * Payment options parsed from jsonData; pay reads zalo_payment_type from it.
	 */
	private JSONObject mObject = null;
	/**
	 * If jsonData is not valid JSON, the exception is caught before anything is assigned, so
	 * mObject and mPaymentInfo keep their values from the previous call. An itemPrice that is not
	 * a whole number throws NumberFormatException to the caller instead.
	 */
	public void setPaymentInfo(final double money,String appserverid,final String apptransid,final String itemID,String itemName,String itemPrice,
    		String itemQuantity,String jsonData){
		try {
			mObject = new JSONObject(jsonData);
			ZaloPaymentItem zitem = new ZaloPaymentItem();
			zitem.itemID =itemID;
			zitem.itemName = itemName;
			zitem.itemQuantity =  1;
			zitem.itemPrice = Long.parseLong(itemPrice);
			List<ZaloPaymentItem> itemlist = new ArrayList<ZaloPaymentItem>();
			itemlist.add(zitem);
			ZaloPaymentInfo paymentInfo = new ZaloPaymentInfo();
			paymentInfo.appTime = System.currentTimeMillis();
			paymentInfo.appTranxID = apptransid;
			paymentInfo.appID = appID;
			paymentInfo.description = itemName;
			// embedData repeats the transaction id, so that id appears twice in the MAC input.
			paymentInfo.embedData = apptransid;
			// Math.round on the double gives the nearest long, e.g. 19999.6 becomes 20000, and
			// this rounded value is what gets signed and sent.
			paymentInfo.amount = Math.round(money);
			paymentInfo.items = itemlist;
			// appUser is not part of the MAC input built below, so it can differ without changing
			// the signature.
			paymentInfo.appUser = MTO_BootStrapHelper.getUserID();
			Log.i("paymentInfo.appUser", paymentInfo.appUser);
			// mac input, concatenated: appID, appTranxID, amount, each item as itemID.itemName.itemPrice.itemQuantity, appTime, description, embedData
			StringBuilder sb = new StringBuilder();
			// With appTranxID T1, amount 20000 and one item i1 named Gem priced 20000, the string
			// is <appID>T120000i1.Gem.20000.1<appTime>GemT1. Any change in field order or
			// separators produces a different MAC.
			sb.append(paymentInfo.appID).append(paymentInfo.appTranxID).append(paymentInfo.amount);
			if(paymentInfo.items != null)
			{
				for (ZaloPaymentItem item : paymentInfo.items)
				{
					sb.append(item.itemID).append(".").append(item.itemName).append(".").append(item.itemPrice).append(".").append(item.itemQuantity);
				}
			}
			sb.append(paymentInfo.appTime).append(paymentInfo.description).append(paymentInfo.embedData);
			Log.d("ZaloPaymentActivity", sb.toString());
			// Picks which entry of HMACHelper.HMACS supplies the algorithm; the choice is fixed
			// here.
			int securityMode = 1;
			paymentInfo.mac = HMACHelper.HMacHexStringEncode(HMACHelper.HMACS.get(securityMode), privateKey1, sb.toString());
			// Assigned only after the MAC is computed, so a failure earlier leaves the previous
			// request in place.
			mPaymentInfo = paymentInfo;
			Log.i("setPaymentInfo", paymentInfo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The dialog's only button has an empty handler, so pressing it just closes the dialog.
	 */
	protected void showDialog(Activity owner, long amount) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(owner);
		alertDialogBuilder
			.setTitle("Gunny")
			.setMessage("Bạn đã nạp thành công "+ amount +" VNĐ")
			.setNegativeButton("Tắt",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Falls back to the requested amount when the wrapper reports zero or less. For example, a
	 * wrapper amount of 0 with a request of 20000 reports 20000. The transaction id is empty when
	 * the wrapper has no info or no order id. Only ZAC_RESULTCODE_SUCCESS does anything; every
	 * other result code is ignored.
	 */
	private void paySuccess(ZaloPaymentWraper paymentWraper){
		final String orderId = mPaymentInfo.appTranxID;
		long tmpAmount = paymentWraper.amount;
		final long amount = tmpAmount <= 0 ? mPaymentInfo.amount : tmpAmount;
		String tmpTxtID = paymentWraper.info == null ? "" : paymentWraper.info.getOrderId();
		final String txtID = tmpTxtID == null ? "" : tmpTxtID;
		ZaloPaymentResultCode code = paymentWraper.code;
		switch (code) {
		case ZAC_RESULTCODE_SUCCESS:
			((Cocos2dxActivity)_gameActivity).runOnGLThread(new Runnable(){
				@Override
				public void run() {
					try {
						// The long amount reaches native code as a float through its decimal
						// string, e.g. 20000 becomes 20000.0f.
						JniCallback.nativePayCallback(true,
								orderId, Float.parseFloat(String.valueOf(amount)),
								txtID);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			});
			showDialog(_gameActivity,amount);
			
			break;
		default:
			break;
		}
	}

	/**
	 * Requires setPaymentInfo first. If mObject is null or has no zalo_payment_type, the exception
	 * is caught and no payment starts.
	 */
	public void pay() {
		try{
			// 1 = SMS, 2 = ATM, anything else = remaining payment methods
			int type = mObject.getInt("zalo_payment_type");
			if(type == 1) {
				ZaloPaymentService.Instance.pay(_gameActivity,
					ZaloPaymentService.PaymentMethodType.SMS, mPaymentInfo, new ZaloPaymentListener() {
				
				@Override
				public void onSMSCallBack(String appTranxId) {
				}
				
				@Override
				public void onComplete(ZaloPaymentWraper paymentWraper) {
					paySuccess(paymentWraper);
				}
				
				@Override
				public void onCancel() {
				}
			});
		} else if(type == 2){
			ZaloPaymentService.Instance.pay(_gameActivity, ZaloPaymentService.PaymentMethodType.ATM,
					mPaymentInfo, new ZaloPaymentListener() {
				
				@Override
				public void onSMSCallBack(String appTranxId) {
				}
				
				@Override
				public void onComplete(ZaloPaymentWraper paymentWraper) {
					paySuccess(paymentWraper);
				}
				
				@Override
				public void onCancel() {
				}
			});
		} else {
			// Excluding these five method types leaves only the service's remaining methods for
			// the user to choose from.
			ZaloPaymentOption option = new ZaloPaymentOption();
			option.addExcludePaymentMethodType(ZaloPaymentService.PaymentMethodType.ATM);
			option.addExcludePaymentMethodType(ZaloPaymentService.PaymentMethodType.REDEEM_CODE);
			option.addExcludePaymentMethodType(ZaloPaymentService.PaymentMethodType.ZING_XU);
			option.addExcludePaymentMethodType(ZaloPaymentService.PaymentMethodType.SMS);
			option.addExcludePaymentMethodType(ZaloPaymentService.PaymentMethodType.GOOGLE_WALLET);
			ZaloPaymentService.Instance.pay(_gameActivity, mPaymentInfo,
					option, new ZaloPaymentListener() {

				@Override
				public void onSMSCallBack(String appTranxId) {
				}
				
				@Override
				public void onComplete(ZaloPaymentWraper paymentWraper) {
					paySuccess(paymentWraper);
				}
				
				@Override
				public void onCancel() {
				}
			});
		}
		} catch (Exception e){
			
		}
		
	}
}
