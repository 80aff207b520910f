package com.android.zing.dbg;

import android.content.Context;

public class DBGHelper {	
	public final static DBGHelper Instance = new DBGHelper();
	private static final String TAG = "ZME";
	
	static{
		 System.loadLibrary("zme_dbg");
	}
	
	public String doEncode(Context ctx, String function, String args) {
		
		return enc(ctx, function, args);
	}
	
	private final native String enc(Context ctx, String function, String args);
}
