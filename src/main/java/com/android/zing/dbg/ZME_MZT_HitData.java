/*
 * Plain fields of one hit, copied into a map by the hit builder.
 */
package com.android.zing.dbg;

/**
 * The data of one tracking hit.
 */
class ZME_MZT_HitData {
	String mzt;
	String appname;
	String act;
	String at;
	String ir;
	int ts;
}
