/*
 * Callback contract for a network request or upload. onComplete receives the untyped result, each
 * failure kind has its own callback with the exception, and separate callbacks report start,
 * percent, error and end of progress.
 */
package com.android.zing.dbg;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import com.android.zing.ZME_Error;

import org.apache.http.HttpException;
import org.json.JSONException;

public interface RequestListener {

	public void onComplete(Object obj);

	public void onCancelUpload();

	public void onMalformedURLException(MalformedURLException e);

	public void onIOException(IOException e);
	
	public void onZmeError(ZME_Error e);

	public void onHttpException(HttpException e);
	
	public void onFileNotFoundException(FileNotFoundException e);

	public void onJsonException(JSONException e);
	
	/**
	 * total is a long so large sizes fit, while progress itself arrives as an int percent.
	 */
	public void onProgressStarted(long total);
	
	public void onProgressError(String message);
	
	public void onProgressFinished();
	
	public int onProgress(int percent);

	public void onNullPointerException(NullPointerException e);
}
