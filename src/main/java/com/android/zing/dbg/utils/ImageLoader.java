/*
 * Downloads an image on a fresh thread for each call and posts the decoded bitmap to the view
 * through a main-looper handler.
 */
package com.android.zing.dbg.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image URL on a background thread and shows it in an ImageView on the UI thread.
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";
	private final Handler mHandler;

	public ImageLoader(Context context) {
		// Bound to the context's main looper, so setImageBitmap runs on the UI thread whichever
		// thread calls displayImage.
		mHandler = new Handler(context.getMainLooper());
	}

	public void displayImage(final String url, final ImageView imageView) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Connect and read each wait at most 30 seconds; a timeout is only logged.
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// decodeStream returns null for data it cannot decode, and the view is then
					// left as it was.
					if (bitmap != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					Log.e(TAG, "cannot load " + url, e);
				}
			}
		}).start();
	}
}
