/*
 * Relays connectivity broadcasts to the tracking service manager as a single connected flag.
 */
package com.android.zing.dbg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Tells the tracking service when connectivity comes or goes.
 */
class ZME_MZT_NetworkReceiver extends BroadcastReceiver {
	private final ZME_MZT_ServiceManagerIF mManager;

	ZME_MZT_NetworkReceiver(ZME_MZT_ServiceManagerIF manager) {
		mManager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			// EXTRA_NO_CONNECTIVITY is absent while a network is up, so the default false reports
			// connected and true reports disconnected.
			mManager.updateConnectivityStatus(!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		}
	}
}
