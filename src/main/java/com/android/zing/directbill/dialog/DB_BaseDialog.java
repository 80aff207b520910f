/*
 * Base for the payment dialogs. It sets up the window, a shared progress dialog and the close
 * button, then lets subclasses supply a layout through inflateLayout and wire their views through
 * bindViews. Subclasses call submitTransData to sign the transaction and start a
 * DB_TransSubmitAsyncTask with this dialog as its callback. The submit callbacks report to
 * billingListener and then close the progress dialog, this dialog, or both. As an AsyncResponse,
 * its processFinish closes both.
 */
package com.android.zing.directbill.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zing.R;
import com.android.zing.ZME_Utils;
import com.android.zing.dbg.DBGHelper;
import com.android.zing.directbill.DB_AsyncTaskResult;
import com.android.zing.directbill.DB_BillingListener;
import com.android.zing.directbill.DB_DirectBillChannel;
import com.android.zing.directbill.DB_DirectBillingNative;
import com.android.zing.directbill.DB_TransData;
import com.android.zing.directbill.DB_TransSubmitAsyncTask;
import com.android.zing.directbill.listeners.AsyncResponse;
import com.android.zing.directbill.listeners.OnPaymentFormReturnListener;

import java.util.HashMap;

import org.json.JSONObject;

public class DB_BaseDialog extends Dialog implements DB_TransSubmitAsyncTask.OnTransSubmitFinish, AsyncResponse {

    protected final int delayMillis = 4000;
	protected boolean fromPaymentSelector = false;
	protected ProgressDialog progressDialog;
    protected final Handler handler = new Handler();
    protected OnPaymentFormReturnListener formReturnListener = null;
    /**
     * Copied into transData on every submit, just before that data is signed.
     */
    protected String zmtCode = "";
    protected final String logTag = "DBG_Native";
	protected DB_TransData transData = null;
    protected DB_BillingListener billingListener = null;

	public DB_BaseDialog(Context context, OnPaymentFormReturnListener formReturnListener, boolean fromPaymentSelector, String zmt_code, DB_TransData transData, DB_BillingListener billingListener) {
		super(context);
        this.fromPaymentSelector = fromPaymentSelector;
        this.formReturnListener = formReturnListener;
        this.zmtCode = zmt_code;
		this.transData = transData;
        this.billingListener = billingListener;
	}

    /**
     * Method lam nhiem vu khoi tao view
     */
	protected void inflateLayout() {
        // Subclasses override this with their own form layout.
        setContentView(R.layout.zme_zing_pay_header);
    }

    /**
     * Ham bind cac su kien voi view
     */
	protected void bindViews() {

    }

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

        // Built before inflateLayout and bindViews run, so subclass submit handlers can show it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("Loading...");

		// Window features must be requested before any content is set, which is why this comes
		// before inflateLayout's setContentView; Android throws if the order is reversed.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCanceledOnTouchOutside(false);

        inflateLayout();

		// Every layout set in inflateLayout must contain btnClose, otherwise findViewById returns
		// null and setting the listener throws.
		ImageView btnCloseView = (ImageView) findViewById(R.id.btnClose);
		btnCloseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(logTag, "close button clicked");
				closeDialog();
                // Cancel is reported after closeDialog, whichever version of it the subclass
                // provides.
                billingListener.onBillingCancel();
			}
		});

        bindViews();
	}

    /**
     * Method dong dialog
     */
    protected void closeDialog() {
        dismiss();
    }

    /**
     * Method dong dialog
     */
    private void dismissAll() {
        // progressDialog is created in onCreate, so this needs onCreate to have run first.
        progressDialog.dismiss();
        dismiss();
    }

	@Override
	public void onTransSubmitComplete(JSONObject data) {
        Log.d(logTag, "data:" + data);

        // optString returns "" for a missing key, so absent reply fields reach the listener as
        // empty strings instead of failing.
        billingListener.onBillingComplete(data.optString("transid"),
                data.optString("apptransid"),
                DB_DirectBillChannel.getValueOf(data.optString("pmcid")),
                data.optString("gross"),
                data.optString("net"));

        dismissAll();
	}

	@Override
	public void onTransSubmitFail(DB_AsyncTaskResult<JSONObject> callbackData) {
        // Codes from -9999 through -1000 inclusive, for example -1001, are shown in the form's
        // error view and the dialog stays open for another try. Any other code, for example -5,
        // ends the flow through onBillingError with the transid taken from the result.
        if (callbackData.getCode() >= -9999 && callbackData.getCode() <= -1000) {
            String msg = callbackData.getError().getMessage();
            TextView tvError = (TextView) findViewById(R.id.error);
            tvError.setText(msg);
            tvError.setVisibility(View.VISIBLE);

            // Density is truncated to an int, so 1.5 becomes 1 and 2.0 stays 2. For example, a
            // line height of 20, density 2 and 3 lines give a height of 120.
            int density = (int)this.getContext().getResources().getDisplayMetrics().density;

            // getLineCount is 0 before the text has been laid out, so at least one line is
            // assumed.
            int numLine = tvError.getLineCount() > 0 ? tvError.getLineCount() : 1;
            int height = tvError.getLineHeight() * density * numLine;
            tvError.setHeight(height);

            Log.d(logTag, "setDisplayMessage() - line count: " + tvError.getLineCount());
            Log.d(logTag, "setDisplayMessage() - line height: " + tvError.getLineHeight());
            Log.d(logTag, "setDisplayMessage() - density: " + density);
            Log.d(logTag, "setDisplayMessage() - height: " + height);

            progressDialog.dismiss();
        }
        else {
            billingListener.onBillingError(String.valueOf(callbackData.getCode()),
                    callbackData.getError().getMessage(),
                    callbackData.getResult().optString("transid"),
                    "");
            dismissAll();
        }
	}

    @Override
    public void onTransSubmitFinalize() {

    }

	protected final void submitTransData(DB_TransData transData) {
		Log.d(logTag, "transId: " + transData.getTransId() + ", appId: " + transData.getAppId() + ", pmcId: " + transData.getPmcId());

		// zmtCode is stored before serialization so that the signature covers it.
		transData.setMzt(zmtCode);
		String key = ZME_Utils.generateAeskeyForPayment(transData.getAppId());

		// sig is the whole transData JSON, encoded with a key derived from the app id.
		String encoded = DBGHelper.Instance.doEncode(getContext(), key, transData.toJsonString());

		String methodUrl = DB_DirectBillingNative.mDBBaseUrl + "/submit";
		HashMap<String, Object> hash = new HashMap<String, Object>();
		hash.put("transid", transData.getTransId());
		hash.put("appid", transData.getAppId());
		hash.put("appdata", transData.getAppData());
		hash.put("pmcid", transData.getPmcId());
		hash.put("zmt", transData.getMzt());
		hash.put("cserial", transData.getcSerial());
		hash.put("cpasswd", transData.getcPasswd());
		hash.put("sig", encoded);
        hash.put("env", DB_DirectBillingNative.env);

		DB_TransSubmitAsyncTask task = new DB_TransSubmitAsyncTask(getContext(), this);
		// The argument order (map, url) matches what submitTrans reads from params[0] and
		// params[1].
		task.execute(hash, methodUrl);
	}

    @Override
    public void processFinish() {
        dismissAll();
    }
}
