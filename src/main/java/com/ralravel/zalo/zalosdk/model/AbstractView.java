/*
 * Common base of page configuration elements, with one static helper that sets a view's background
 * drawable.
 */
package com.ralravel.zalo.zalosdk.model;

import android.view.View;

/** An element of a page configuration. */
public abstract class AbstractView {
	public static void setBackgroundResource(View view, int resId) {
		view.setBackgroundResource(resId);
	}
}
