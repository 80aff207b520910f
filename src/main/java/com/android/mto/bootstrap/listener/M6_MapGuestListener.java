/*
 * Callback that receives the result string of a guest mapping call.
 */
package com.android.mto.bootstrap.listener;

public interface M6_MapGuestListener {
	public void onMapGuestSuccess(String functionApiResult);
}
