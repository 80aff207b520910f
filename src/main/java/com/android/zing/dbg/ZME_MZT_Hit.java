/*
 * Sends one hit's parameters to an endpoint and returns what ZME_Connection.doRequest returns,
 * passing any failure up.
 */
package com.android.zing.dbg;

import com.android.zing.ZME_Connection;

import java.util.Map;

/**
 * Posts one tracking hit.
 */
class ZME_MZT_Hit {
	static String putHit(String endpoint, Map<String, String> params) throws Exception {
		return ZME_Connection.doRequest(endpoint, params);
	}
}
