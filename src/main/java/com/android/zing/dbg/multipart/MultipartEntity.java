/*
 * Supplies a multipart/form-data upload body to the Apache HTTP client. writeTo sends
 * postDataBytes, headerDataBytes, the file in chunks and then endDataBytes. It reports progress to
 * an optional RequestListener and closes both streams when done. The caller-built arrays must
 * separate parts with BOUNDARY, and the body can be written only once.
 */
package com.android.zing.dbg.multipart;

import android.util.Log;

import com.android.zing.dbg.RequestListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

public class MultipartEntity implements HttpEntity {
	
	private final static String		TAG								= "ZME_ASyncGraphAPI";
	/**
	 * Read each time getContentType is called, so it has to match the boundary text inside the
	 * caller's byte arrays.
	 */
	public static String			BOUNDARY						= "ZiNgMeGr@pApI";
	public static int				BUFFER_SIZE_DEFAULT				= 4096;
	
	public MultipartEntity(File file, byte[] headerDataBytes, byte[] postDataBytes, byte[] endDataBytes, int bufferSize) {
		this.file = file;
		this.headerDataBytes = headerDataBytes;
		this.postDataBytes = postDataBytes;
		this.endDataBytes = endDataBytes;
		this._bufferSize = BUFFER_SIZE_DEFAULT;
	}
	
	File			file;
	byte[]			headerDataBytes;
	byte[]			postDataBytes;
	byte[]			endDataBytes;
	
	int				_bufferSize;
	
	private RequestListener	listener;
	
	public RequestListener getListener() {
		return listener;
	}
	
	public void setListener(RequestListener listener) {
		this.listener = listener;
	}
	
	@Override
	public long getContentLength() {
		// Equals the bytes writeTo sends on a completed upload, which the non-chunked request uses
		// as its length.
		return postDataBytes.length + headerDataBytes.length + file.length() + endDataBytes.length;
	}
	
	@Override
	public Header getContentEncoding() {
		return null;
	}
	
	@Override
	public Header getContentType() {
		return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
	}
	
	@Override
	public boolean isChunked() {
		return false;
	}
	
	@Override
	public boolean isRepeatable() {
		return false;
	}
	
	@Override
	public boolean isStreaming() {
		return false;
	}
	
	@Override
	public void writeTo(OutputStream os) throws IOException {
		Log.d(TAG, ">>>> MultipartEntity :: writeTo");
		FileInputStream fi = null;
		try {
			fi = new FileInputStream(file);
			os.write(postDataBytes);
			os.write(headerDataBytes);
			int fileTotal = (int) file.length();
			int count = 0;
			int countLast = 0;
			int countPercent = 0;
			int chunkSize = 0;
			int bytesAvailable = 0;
			// the listener answers 1 from onProgress to cancel the upload
			int cancelFlag = 0;
			if (listener != null) {
				// Exceptions from the start and finish callbacks are swallowed, whereas ones from
				// onProgress or onCancelUpload reach the catch below.
				try {
					listener.onProgressStarted(fileTotal);
				} catch (Exception e) {
					
				}
			}
			
			// An empty file skips this loop entirely, so the percentage division by a zero
			// fileTotal never runs.
			while ((bytesAvailable = fi.available()) > 0) {
				// The cancel answer is acted on at the next pass, after the reported chunk is
				// already written. endDataBytes and onProgressFinished are then skipped, while
				// finally still closes both streams.
				if (cancelFlag == 1) {
					if (listener != null) listener.onCancelUpload();
					return;
				}
				// With the 4096-byte default, a 10000-byte file goes out as chunks of 4096, 4096
				// and 1808.
				chunkSize = Math.min(bytesAvailable, _bufferSize);
				byte[] buffer = new byte[chunkSize];
				
				int countRead = fi.read(buffer, 0, chunkSize);
				os.write(buffer);
				os.flush();
				
				count += countRead;
				
				// The long multiply avoids int overflow. For a 100000000-byte file, a report fires
				// each time about 1000000 bytes (roughly 245 chunks) have passed since the last
				// report, and again at 100 percent.
				countPercent = (int) (count * 100L / fileTotal);
				int percentSinceLast = (int) ((count - countLast) * 100L / fileTotal);
				if (countPercent == 100 || percentSinceLast >= 1) {
					if (listener != null) cancelFlag = listener.onProgress(countPercent);
					countLast = count;
				}
				Log.d(TAG, "UploadThread" + " - bytesAvailable: " + bytesAvailable);
			}
			os.write(endDataBytes);
			os.flush();
			if (listener != null) {
				try {
					listener.onProgressFinished();
				} catch (Exception e) {
					
				}
			}
		} catch (Exception e) {
			// The listener learns of the error through onProgressError, the HTTP client through
			// the rethrown exception.
			if (listener != null) {
				Log.d(TAG, "<<<< MultipartEntity :: " + "UploadThread" + " - Multipart error");
				listener.onProgressError(e.getMessage());
			}
			throw e;
		} finally {
			if (fi != null) {
				try {
					fi.close();
				} catch (IOException e) {
					
				}
			}
			if (os != null) {
				// Closing the output stream here means the caller can write nothing after the
				// body.
				os.close();
			}
		}
		Log.d(TAG, "<<<< MultipartEntity :: writeTo");
	}
	
	@Override
	public void consumeContent() throws IOException, UnsupportedOperationException {
		if (isStreaming()) {
			throw new UnsupportedOperationException("Streaming entity does not implement #consumeContent()");
		}
	}
	
	@Override
	public InputStream getContent() throws IOException, IllegalStateException {
		// No readable stream is offered; the body is produced only through writeTo.
		return null;
	}
	
}
