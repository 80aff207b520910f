/*
 * Returns the real server base address when MTO_BootStrapManager.mEnv is 1, and the development
 * address for any other value.
 */
package com.android.mto.bootstrap.helper;

import com.android.mto.bootstrap.MTO_BootStrapManager;

public class Constants {
	private static String URL_DEV = "http://dev.guestlogin.example/api/public_html/";
	private static String URL_REAL = "https://guestlogin.example/";
	public static String LOADING = "Đang tải...";
				
	public static String getURL() {
		if(MTO_BootStrapManager.mEnv == 1) return URL_REAL;
		
		return URL_DEV;	
	}
}
