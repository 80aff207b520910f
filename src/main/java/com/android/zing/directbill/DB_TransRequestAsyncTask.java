/*
 * Runs a bill-status request off the UI thread, repeating it while the server reply's status is
 * "processing", and turns the outcome into one listener call. In doInBackground, pollTransStatus
 * wraps either the last parsed JSON reply or the caught exception in a DB_AsyncTaskResult. On the
 * UI thread, onPostExecute maps a null result, an error or the reply fields to
 * billingListener.onError or onPaymentComplete. Both its normal path and its JSONException path
 * end with responseCallback.processFinish(), so both listeners must be non-null when the task is
 * built.
 */
package com.android.zing.directbill;

import android.os.AsyncTask;
import android.util.Log;

import com.android.zing.ZME_Connection;
import com.android.zing.ZME_Error;
import com.android.zing.dialog.ZME_DialogError;
import com.android.zing.directbill.listeners.AsyncResponse;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Polls a bill's status in the background and reports the final outcome to billingListener on the
 * UI thread. It then calls responseCallback.processFinish().
 */
public class DB_TransRequestAsyncTask extends AsyncTask {
    private final String logTag = "DB_Native";
    private AsyncResponse responseCallback = null;
    private DB_BillingListener billingListener = null;

    @Override
    protected Object doInBackground(Object... params) {
        // params must be {url, Map<String, String> of form fields} in that order, because
        // pollTransStatus reads them by position.
        return pollTransStatus(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        DB_AsyncTaskResult callbackData = (DB_AsyncTaskResult) result;
        super.onPostExecute(callbackData);

        try {
            if (callbackData == null) {
                // A null result carries neither error nor code, so the generic code -9999 is used
                // with a null detail.
                billingListener.onError(new ZME_DialogError("Unknown error", -9999, null));
            }
            else {
                if (callbackData.getError() != null) {
                    Exception e = callbackData.getError();
                    // A ZME_Error keeps its own code; any other exception, for example an
                    // IOException from the request, is reported with -9999.
                    if (e instanceof ZME_Error) {
                        billingListener.onError(new ZME_DialogError(e.getMessage(), ((ZME_Error) e).getErrorCode(), ""));
                    }
                    else {
                        billingListener.onError(new ZME_DialogError(e.getMessage(), -9999, ""));
                    }
                }
                else {
                    // getString throws JSONException when a key is missing; that is reported as
                    // an error with -9999.
                    JSONObject obj = (JSONObject) callbackData.getResult();
                    DB_DirectBillChannel channel = DB_DirectBillChannel.getValueOf(obj.getString("pmcid"));
                    billingListener.onPaymentComplete(obj.getString("transid"),
                            channel,
                            obj.getString("gross"),
                            obj.getString("net"));
                }
            }

            Log.d(logTag, "delegate: " + responseCallback);
            // This runs only after billingListener has been told the outcome, so the receiver of
            // processFinish can tear down UI without cutting the report short.
            responseCallback.processFinish();
        } catch (JSONException e) {
            e.printStackTrace();
            billingListener.onError(new ZME_DialogError(e.getMessage(), -9999, ""));
            responseCallback.processFinish();
        }
    }

    public DB_TransRequestAsyncTask(DB_BillingListener billingListener, AsyncResponse responseCallback) {
        this.billingListener = billingListener;
        this.responseCallback = responseCallback;
    }

    /**
     * Requests the bill until its status is no longer "processing", at most 5 times.
     */
    private static DB_AsyncTaskResult<JSONObject> pollTransStatus(Object... params) {
        // The same URL and form map are sent unchanged on every attempt.
        String methodUrl = params[0].toString();
        Map<String, String> data = (Map<String, String>) params[1];
        boolean stop = false;
        int counter = 0;

        DB_AsyncTaskResult<JSONObject> callbackData = new DB_AsyncTaskResult<JSONObject>();

        try {
            JSONObject obj;
            // Each pass sends one request: a "processing" status increments counter, while any
            // other status sets stop. If five replies in a row say "processing", counter reaches 5
            // and the loop exits with stop still false, so at most five requests are made.
            do {
                Object responseText = ZME_Connection.requestBill(methodUrl, data);
                // The reply body must parse to a JSON object; malformed text raises JSONException,
                // which the catch below records.
                obj = (JSONObject) new JSONTokener(responseText.toString()).nextValue();

                // JSONObject.get throws JSONException when "status" is absent. A status that is
                // present but not the string "processing" counts as finished.
                if (!"processing".equals(obj.get("status"))) {
                    stop = true;
                }
                else {
                    counter++;
                }
            } while (!stop && counter < 5);

            // Only the last reply is kept, and this method sets either a result or an error, not
            // both. A bill still processing after the last poll is not complete.
            if (stop) {
                callbackData.setResult(obj);
            } else {
                callbackData.setError(new ZME_Error("still processing", -9999));
            }
        } catch (ClientProtocolException ex) {
            // Any failure ends polling at once and becomes the result's error; earlier replies are
            // discarded.
            callbackData.setError(ex);
        } catch (HttpException ex) {
            callbackData.setError(ex);
        } catch (IOException ex) {
            callbackData.setError(ex);
        } catch (ZME_Error ex) {
            callbackData.setError(ex);
        } catch (JSONException ex) {
            callbackData.setError(ex);
        }

        return callbackData;
    }

}
