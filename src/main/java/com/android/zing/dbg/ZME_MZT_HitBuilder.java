/*
 * Turns a hit's data into the flat POST map sent to the tracking endpoint.
 */
package com.android.zing.dbg;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the POST parameters of a tracking hit.
 */
class ZME_MZT_HitBuilder {
	static final String MZT_ENDPOINT = "https://mzt.example/hit";

	static Map<String, String> generateHitParams(String appname, ZME_MZT_HitData hit) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mzt", hit.mzt);
		// The appname argument is used here, not the hit's own appname field.
		params.put("appname", appname);
		params.put("act", hit.act);
		params.put("at", hit.at);
		// ts goes as decimal text.
		params.put("ts", String.valueOf(hit.ts));
		params.put("ir", hit.ir);
		return params;
	}

	static String getMZTEndpoint() {
		return MZT_ENDPOINT;
	}
}
