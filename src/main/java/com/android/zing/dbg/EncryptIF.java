package com.android.zing.dbg;

interface EncryptIF {

	String encode(String skey, String text);
	String decode(String skey, String enctext);
}
