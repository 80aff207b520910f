/*
 * Every type string, including null or an unknown one, returns the shared AES256 instance; the
 * no-argument form is visible only inside the package.
 */
package com.android.zing.dbg;

public class EncryptFactory {	
	public static String AES_256 = "1";
	
	protected static EncryptIF factory() {
		return factory(AES_256);
	}
	
	public static EncryptIF factory(String type) {
		type = type == null ? AES_256 : type;
		
		if (AES_256.equals(type)) {
			return AES256.getInstance();
		} else {
			return AES256.getInstance();
		}
	}
}
