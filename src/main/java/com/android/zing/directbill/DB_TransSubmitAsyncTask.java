/*
 * Sends one transaction submission off the UI thread and hands the parsed JSON reply, or the
 * failure, to an OnTransSubmitFinish callback on the UI thread. submitTrans makes a single
 * ZME_Connection.requestBill call and fills a DB_AsyncTaskResult. onPostExecute routes that result
 * to onTransSubmitComplete when it has no error and to onTransSubmitFail otherwise. If the
 * background step returned null, onPostExecute builds a failing result itself.
 */
package com.android.zing.directbill;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.zing.ZME_Connection;
import com.android.zing.ZME_Error;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DB_TransSubmitAsyncTask extends AsyncTask {
    private OnTransSubmitFinish finishCallback;
    private Context appContext;

    @Override
    protected Object doInBackground(Object... params) {
        // Here params are {form map, url}, the reverse of the order the status-polling task reads.
        return submitTrans(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        DB_AsyncTaskResult callbackData = (DB_AsyncTaskResult) result;
        super.onPostExecute(callbackData);

        if (callbackData != null) {
            if (callbackData.getError() != null) {
                finishCallback.onTransSubmitFail(callbackData);
            }
            else {
                finishCallback.onTransSubmitComplete((JSONObject) callbackData.getResult());
            }
        }
        else {
            // A null result is replaced by one holding a ZME_Error with code -9999 and a fixed
            // message, so the fail callback always gets a non-null error.
            callbackData = new DB_AsyncTaskResult<JSONObject>();
            callbackData.setError(new ZME_Error("Có lỗi xảy ra", -9999));
            finishCallback.onTransSubmitFail(callbackData);
        }
    }

    public DB_TransSubmitAsyncTask(Context context, OnTransSubmitFinish finishCallback) {
        this.finishCallback = finishCallback;
        this.appContext = context;
    }

    private static DB_AsyncTaskResult<JSONObject> submitTrans(Object... params) {
        DB_AsyncTaskResult<JSONObject> callbackData = new DB_AsyncTaskResult<JSONObject>();
        String methodUrl = params[1].toString();
        HashMap<String, String> hash = (HashMap<String, String>) params[0];

        try {
            Object rs = ZME_Connection.requestBill(methodUrl, hash);
            Log.d("DB_TransSubmitAsyncTask", "class:" + rs.getClass());
            JSONObject obj = (JSONObject) new JSONTokener(rs.toString()).nextValue();
            callbackData.setResult(obj);
        } catch (ClientProtocolException ex) {
            callbackData.setError(ex);
        } catch (HttpException ex) {
            callbackData.setError(ex);
        } catch (IOException ex) {
            callbackData.setError(ex);
        } catch (ZME_Error ex) {
            // A ZME_Error also records its code, and the submitted form is turned into JSON
            // through Gson and stored as the result. This lets the fail handler read fields such
            // as transid; if the conversion fails, the result stays unset.
            callbackData.setCode(ex.getErrorCode());
            callbackData.setError(ex);

            Gson gson = new Gson();
            try {
                callbackData.setResult(new JSONObject(gson.toJson(hash)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException ex) {
            callbackData.setError(ex);
        }

        return callbackData;
    }

    /**
     * Nothing in this task calls onTransSubmitFinalize.
     */
    public interface OnTransSubmitFinish {
        public void onTransSubmitComplete(JSONObject data);
        public void onTransSubmitFail(DB_AsyncTaskResult<JSONObject> callbackData);
        public void onTransSubmitFinalize();
    }

}
