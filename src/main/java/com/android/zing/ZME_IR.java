/*
 * Keeps a referrer string. passIR encodes the intent's referrer extra with the EncryptFactory
 * coder chosen by referrerPrefix and prefixes the result with referrerPrefix and a bar. It saves
 * that both in a static field and under zme-ir in zme-sdk-1.0 preferences. getir returns the
 * static value when set and otherwise reads the saved copy, giving "" when nothing is stored or
 * context is null.
 */
package com.android.zing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.zing.dbg.EncryptFactory;

public class ZME_IR {
	private static String referrerValue = "";
	private static final String referrerPrefix = EncryptFactory.AES_256;
	
	public static void passIR(Context context, Intent intent) {
		try {
			final String referrer =  intent.getStringExtra("referrer");
			// A missing or empty extra leaves both stores untouched, and any exception below is
			// ignored.
			if (referrer != null && !referrer.isEmpty()) {
				final String obfuscation = EncryptFactory.factory(referrerPrefix).encode("IR", referrer);
				referrerValue = referrerPrefix + "|" + obfuscation;				

				final SharedPreferences settings = context.getSharedPreferences("zme-sdk-1.0", Context.MODE_PRIVATE);
				final SharedPreferences.Editor ed = settings.edit();    
		        ed.putString("zme-ir", referrerValue);
		        ed.commit();   		        
			}
		} catch (Exception ex) {
		}
	}
	
	public static String getir(final Context context) {
		if (referrerValue != null && referrerValue != "") {
			return referrerValue;
		} else {
			if (context == null) {
				return "";
			}
			String result = "";
			try {	
				SharedPreferences settings = context.getSharedPreferences("zme-sdk-1.0", Context.MODE_PRIVATE);	        
		        result = settings.getString("zme-ir", null);
		        if (result == null) {
		        	result = "";
		        }
			} catch(Exception e) {
				
			}
			return result;
		}
	}
}
