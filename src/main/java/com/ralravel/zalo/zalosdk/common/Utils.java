/*
 * Static view, keyboard and text helpers for the payment screens; the view lookups quietly skip
 * ids the activity lacks.
 */
package com.ralravel.zalo.zalosdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.zing.dbg.MD5;
import com.ralravel.zalo.zalosdk.payment.direct.PaymentAlertDialog;

public class Utils {
	/**
	 * Recurses into nested groups so every descendant is changed; the group itself keeps its own
	 * state.
	 */
	public static void enableDisableViewGroup(ViewGroup group, boolean enabled) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			child.setEnabled(enabled);
			if (child instanceof ViewGroup) {
				enableDisableViewGroup((ViewGroup) child, enabled);
			}
		}
	}

	public static void showKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view should hold focus; SHOW_IMPLICIT marks the request as not started by the user.
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With nothing focused there is no window token to hide from, so nothing happens.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void setViewVisible(Activity activity, int id, int visibility) {
		View view = activity.findViewById(id);
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	public static void setTextViewContent(Activity activity, int id, String text) {
		// The id must belong to a TextView, or the cast throws ClassCastException.
		TextView view = (TextView) activity.findViewById(id);
		if (view != null) {
			view.setText(text);
		}
	}

	/** Splits digits into groups of the given sizes, joined by sep; digits beyond the groups are kept at the end. */
	public static String formatDigit(String[] groups, String digits, String sep) {
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		for (int i = 0; i < groups.length && pos < digits.length(); i++) {
			// Sizes are parsed after trim, and a non-numeric size throws NumberFormatException.
			// For example, groups {"4"," 4"}, digits "1234567890" and sep "-" build "1234-5678";
			// the leftover "90" is then appended with no separator, giving "1234-567890".
			int end = Math.min(digits.length(), pos + Integer.parseInt(groups[i].trim()));
			sb.append(pos == 0 ? "" : sep).append(digits, pos, end);
			pos = end;
		}
		return sb.append(digits.substring(pos)).toString();
	}

	public static boolean isPerMissionGranted(Context context, String permission) {
		// Passes when either the calling process or this app itself holds the permission.
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void showAlertDialog(Activity activity, String message, PaymentAlertDialog.OnOkListener listener) {
		new PaymentAlertDialog(activity, listener).showAlert(message);
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String md5(String text) {
		return MD5.md5(text);
	}
}
