/*
 * Callback with no arguments, called to notify an implementer.
 */
package com.android.mto.bootstrap.listener;

public interface M6_NotifyListener {
	public void onNotify();
}
