/*
 * Callback through which the connectivity receiver reports network state changes.
 */
package com.android.zing.dbg;

interface ZME_MZT_ServiceManagerIF {
    public void updateConnectivityStatus(boolean connected);
}
