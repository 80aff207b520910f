/*
 * MD5 of a string's UTF-8 bytes, spelled in hex.
 */
package com.android.zing.dbg;

import java.security.MessageDigest;

/**
 * MD5 digest as 32 lowercase hex characters.
 */
public class MD5 {
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// OR-ing 0x100 forces three hex digits so substring(1) keeps two: byte 0x0a gives
				// "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
