/*
 * Wraps private SharedPreferences access for small string values. writeFile, readFile and
 * checkExist share one fixed key in the FILE_STORAGE file. storeSes and getSes use keys the caller
 * chooses in that same file. getLastestSupport reads per-username values from the separate
 * socialLogin file. The writers return false instead of throwing, and the getters return null for
 * a missing key.
 */
package com.android.mto.bootstrap.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class FileUtils {
	public static final String FILE_STORAGE = ".338273";
	private static final String DATA = ".3382743";
	private static final String SOCIAL_LOGIN = "socialLogin";
	
	/**
	 * commit writes synchronously before returning, and the method returns true once no exception
	 * is raised.
	 */
	public static boolean writeFile(Context context, String data) {
		boolean result = false;
		try {	
			SharedPreferences settings = context.getSharedPreferences(FILE_STORAGE, Context.MODE_PRIVATE);
	        SharedPreferences.Editor ed = settings.edit();    
	        ed.putString(DATA, data);
	        ed.commit();    
	        result = true;
		} catch(Exception e) {
			
		}
		return result;
	}
	
	/**
	 * A key equal to the private DATA key would overwrite the writeFile value, because both live
	 * in the same preferences file.
	 */
	public static boolean storeSes(Context context, String data, String key) {
		boolean result = false;
		try {	
			SharedPreferences settings = context.getSharedPreferences(FILE_STORAGE, Context.MODE_PRIVATE);
	        SharedPreferences.Editor ed = settings.edit();    
	        ed.putString(key, data);
	        ed.commit();    
	        result = true;
		} catch(Exception e) {
			
		}
		return result;
	}
	
	public static String getSes(Context context, String key) {
		String result = null;
		try {	
			SharedPreferences settings = context.getSharedPreferences(FILE_STORAGE, Context.MODE_PRIVATE);	        
	        result = settings.getString(key, null);
		} catch(Exception e) {
			
		}
		return result;
	}
	
	/**
	 * Reads from socialLogin, not FILE_STORAGE, so values saved with storeSes are not visible
	 * here.
	 */
	public static String getLastestSupport(Context context, String username) {
		String result = null;
		try {	
			SharedPreferences settings = context.getSharedPreferences(SOCIAL_LOGIN, Context.MODE_PRIVATE);	        
	        result = settings.getString(username, null);
		} catch(Exception e) {
			
		}
		return result;
	}
	
	public static String readFile(Context context) {
		SharedPreferences settings = context.getSharedPreferences(FILE_STORAGE, Context.MODE_PRIVATE);
		String result = settings.getString(DATA, null);
		
		if(result != null) {
			return result;			
		}
		return null;
	}
	
	public static boolean checkExist(Context context) {
		SharedPreferences settings = context.getSharedPreferences(FILE_STORAGE, Context.MODE_PRIVATE);
		String result = settings.getString(DATA, null);
		
		if(result != null) {
			return true;			
		}
		return false;
	}
}
