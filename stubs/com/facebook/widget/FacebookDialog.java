/*
 * Stand-in for the Facebook Android SDK 3.x: native share dialogs. They need the platform's own app,
 * which is never installed here, so none can be presented and callers take the web dialog.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;

import com.facebook.FacebookException;

public class FacebookDialog {
	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public static class PendingCall {
	}

	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		return false;
	}

	public PendingCall present() {
		throw new FacebookException("no native app to present the share dialog");
	}

	public static class ShareDialogBuilder {
		public ShareDialogBuilder(Activity activity) {
		}

		/**
		 * Each setter ignores its argument here; the SDK keeps them for the share dialog.
		 */
		public ShareDialogBuilder setLink(String link) {
			return this;
		}

		public ShareDialogBuilder setName(String name) {
			return this;
		}

		public ShareDialogBuilder setCaption(String caption) {
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog();
		}
	}
}
