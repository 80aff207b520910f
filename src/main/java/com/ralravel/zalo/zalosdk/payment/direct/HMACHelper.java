/*
 * Computes HMAC digests as lower-case hex text; HMACS lists the algorithm names, one per security
 * mode.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMACHelper {
	/** The HMAC algorithm of each security mode. */
	public static final List<String> HMACS = Arrays.asList("HmacMD5", "HmacSHA256", "HmacSHA512");

	/** Lower-case hex HMAC of the UTF-8 data under the UTF-8 key. */
	public static String HMacHexStringEncode(String algorithm, String key, String data) {
		Charset utf8 = Charset.forName("UTF-8");
		try {
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(key.getBytes(utf8), algorithm));
			StringBuilder sb = new StringBuilder();
			for (byte b : mac.doFinal(data.getBytes(utf8))) {
				// %02x formats a signed byte as its unsigned two-digit value, e.g. -1 gives ff, so
				// the result has two characters per MAC byte (64 for HmacSHA256).
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			// An unknown algorithm or a rejected key becomes an unchecked exception whose message
			// is the algorithm name.
			throw new IllegalArgumentException(algorithm, e);
		}
	}
}
