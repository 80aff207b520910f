/*
 * Contract for reversible string encoding with a caller-supplied key; AES256 implements it.
 */
package com.android.zing.dbg;

public interface EncryptIF {

	String encode(String skey, String text);
	String decode(String skey, String enctext);
}
