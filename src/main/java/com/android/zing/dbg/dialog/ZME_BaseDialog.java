/*
 * Shows web content in a full-screen translucent dialog without a title bar. onCreate builds a
 * localized loading spinner and a RelativeLayout content root. setUpWebView then creates a
 * JavaScript-enabled WebView, starts loading mUrl and places the web view in that root. In padding
 * mode the web view is inset and an image loaded from a remote URL is added as a close button that
 * routes through onDismiss. onCreate finally sizes the root to the screen, shrinking it by
 * density-scaled offsets in padding mode.
 */
package com.android.zing.dbg.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.android.zing.dbg.ScreenHelper;
import com.android.zing.dbg.lang.LanguageEnum;
import com.android.zing.dbg.lang.MultiLanguage;
import com.android.zing.dbg.utils.ImageLoader;

public class ZME_BaseDialog extends Dialog {

	static final String TAG = "ZME_BaseDialog";
	/**
	 * Extra width and height, in dp, removed from the screen size in padding mode; index 0 is
	 * width and index 1 is height.
	 */
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 5, 10 };
	static final float[] DIMENSIONS_DIFF_PORTRAIT = { 10, 20 };
	// size image
	static final int CLOSE_BUTTON_OTHER_SIZE = 50;
	/**
	 * Close-button edge in pixels when the screen type is SMALL; CLOSE_BUTTON_OTHER_SIZE is used
	 * otherwise.
	 */
	static final int CLOSE_BUTTON_SMALL_SIZE = 25;

	static final String DISPLAY_STRING = "touch";
	static final String CLOSE_BUTTON_URL = "http://static.example/zme-sdk-sso3/images/zme_button_close-0.1.png";

	/**
	 * Read by setUpWebView during onCreate, so it has to be set before the dialog is first shown.
	 */
	protected String mUrl;
	protected RelativeLayout mContent;
	protected ProgressDialog mSpinner;

	private WebView mWebView;
	private ImageView mCloseButton = null;

	/**
	 * Chooses between the inset layout with a close button and the plain full-screen layout, in
	 * both onCreate and setUpWebView.
	 */
	private boolean mHasPadding = false;

	/**
	 * Handed to the WebView in setUpWebView; assigning it after onCreate does not reach the web
	 * view already built.
	 */
	protected WebViewClient mWebViewClient;

	protected LanguageEnum mLang;

	public ZME_BaseDialog(Context context, String url, LanguageEnum lang) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// Window features must be requested before any content is added, which is why this happens
		// in the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mLang = lang;
	}

	public ZME_BaseDialog(Context context, String url, boolean hasPadding, LanguageEnum lang) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.mHasPadding = hasPadding;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mLang = lang;
	}

	/**
	 * Before onCreate has run, mWebView is still null, so the resulting exception is only logged
	 * and nothing loads.
	 */
	public void loadUrl(String url) {
		try {
			this.mWebView.loadUrl(url);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage(MultiLanguage.getInstance().lang_loading(mLang));
		// mContent must exist before setUpWebView runs, because that method adds the web view and
		// close button to it.
		this.mContent = new RelativeLayout(getContext());
		mContent.setPadding(0, 0, 0, 0);
		setUpWebView();

		float[] dimensions;
		ScreenHelper screenHelper = ScreenHelper.getInstance(getContext());

		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			dimensions = DIMENSIONS_DIFF_LANDSCAPE;
		} else {
			dimensions = DIMENSIONS_DIFF_PORTRAIT;
		}

		if (mHasPadding) {
			RelativeLayout wrapperLayout = new RelativeLayout(getContext());
			wrapperLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			wrapperLayout.setGravity(Gravity.CENTER);
			// The 25-pixel top padding applies to the full-screen wrapper; the content inside is
			// centred by the rule below.
			wrapperLayout.setPadding(0, 25, 0, 0);

			setContentView(wrapperLayout);
			// Each dp offset is converted to pixels with rounding: in landscape at density 2.0 on
			// a 1280 by 720 screen, width is 1280 - (int)(5*2+0.5) = 1270 and height is 720 -
			// (int)(10*2+0.5) = 700.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenHelper.widthPixels - (int) (dimensions[0] * screenHelper.density + 0.5f),
					screenHelper.heightPixels - (int) (dimensions[1] * screenHelper.density + 0.5f));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			wrapperLayout.addView(mContent, params);
		} else {
			// Without padding, the content is added as an extra content view at exactly the screen
			// pixel size.
			addContentView(mContent, new RelativeLayout.LayoutParams(screenHelper.widthPixels, screenHelper.heightPixels));
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void setUpWebView() {
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		Log.d(TAG, "start load web view with URL: " + mUrl);
		mWebView.loadUrl(mUrl);

		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		if (mHasPadding) {
			int imageButtonDimens = CLOSE_BUTTON_OTHER_SIZE;
			ScreenHelper screenHelper = ScreenHelper.getInstance(getContext());
			if (screenHelper.screenType == ScreenHelper.ScreenType.SMALL) {
				imageButtonDimens = CLOSE_BUTTON_SMALL_SIZE;
			}
			// Half the button size is left as margin on every side: 25 px normally, or 12 px on
			// small screens. The close button, added with no placement rules, sits at the
			// content's top-left corner and hangs half over the page.
			webParams.setMargins(imageButtonDimens / 2, imageButtonDimens / 2, imageButtonDimens / 2, imageButtonDimens / 2);
			mWebView.setLayoutParams(webParams);
			mWebView.requestLayout();

			mContent.addView(mWebView);
			mCloseButton = new ImageView(getContext());
			mCloseButton.setScaleType(ScaleType.FIT_XY);
			mCloseButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Goes through the overridable onDismiss hook rather than calling dismiss
					// directly, so subclasses can intercept closing.
					onDismiss();
				}
			});

			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(imageButtonDimens, imageButtonDimens);

			mCloseButton.setLayoutParams(new ViewGroup.LayoutParams(imgParams));
			mContent.addView(mCloseButton);
			// The button image comes from the remote URL rather than from app resources.
			new ImageLoader(getContext()).displayImage(ZME_BaseDialog.CLOSE_BUTTON_URL, mCloseButton);
		} else {
			mWebView.setLayoutParams(webParams);
			mWebView.requestLayout();
			mContent.addView(mWebView);
		}

		Log.d(TAG, "end load web view with URL: " + mUrl);

	}

	/**
	 * Callback when the dialog is about to be dismissed.
	 */
	protected void onDismiss() {
		this.dismiss();
	}
}
