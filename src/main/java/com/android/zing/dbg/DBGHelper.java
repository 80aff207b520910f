/*
 * Shared entry point that encrypts text with the default EncryptFactory cipher; the Context
 * argument is accepted but never used.
 */
package com.android.zing.dbg;

import android.content.Context;

public class DBGHelper {	
	public final static DBGHelper Instance = new DBGHelper();
	private static final String TAG = "ZME";
	
	public String doEncode(Context ctx, String key, String text) {
		
		return enc(ctx, key, text);
	}
	
	private final String enc(Context ctx, String key, String text) {
		return EncryptFactory.factory().encode(key, text);
	}
}
