package com.android.zing.dbg;

import android.content.Context;

public class DBGHelper {	
	public final static DBGHelper Instance = new DBGHelper();
	private static final String TAG = "ZME";
	
	public String doEncode(Context ctx, String function, String args) {
		
		return enc(ctx, function, args);
	}
	
	private final String enc(Context ctx, String function, String args) {
		return EncryptFactory.factory().encode(function, args);
	}
}
