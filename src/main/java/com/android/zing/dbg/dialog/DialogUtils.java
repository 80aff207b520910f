/*
 * Turns callback URLs into Bundles of decoded parameters. Each method rewrites the scheme to http
 * so java.net.URL can parse the URL. parseUrl merges query and fragment parameters, parseUrlZC
 * reads the query and stores the raw fragment under "ret", and parseUrlZD reads parameters from
 * the fragment only. All three return an empty Bundle when the rewritten URL is rejected.
 */
package com.android.zing.dbg.dialog;

import android.os.Bundle;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class DialogUtils {
	/**
	 * Only stored and returned; the parsing methods log whatever its value.
	 */
	private static boolean mIsDebug=false;
	public static Bundle parseUrl(String url) {
		// hack to prevent MalformedURLException
        url = url.replace("zmconnect", "http");
		try {
			URL u = new URL(url);
			Bundle b = decodeUrl(u.getQuery());
			Log.d("ZME_Utils", "after parseURL with Query : " + b);
			b.putAll(decodeUrl(u.getRef()));
			Log.d("ZME_Utils", "after parseUrl : " + b);
			return b;
		} catch (MalformedURLException e) {
			Log.e("ZME_Utils", "got exception when parse URL");
			e.printStackTrace();
		}
		return new Bundle();
	}
	public static Bundle parseUrlZC(String url) {
		// hack to prevent MalformedURLException

        url = ("http://" + url.substring("zmcredits://".length(),url.length())).replace("zmcredits://", "http://");
		String hash = "";
		String[] lstStr = url.split("#");
		if(lstStr == null)
			return null;
		
		if(lstStr.length==1){
			url = lstStr[0];
		} else if(lstStr.length>=2){
			url = lstStr[0];
			hash = lstStr[1];
		}
		try {
			
			URL u = new URL(url);
			Bundle b = decodeUrl(u.getQuery());
			if(b != null)
				b.putString("ret", hash);
			Log.d("ZME_Utils", "after parseURL with Query : " + b);
			b.putAll(decodeUrl(u.getRef()));
			Log.d("ZME_Utils", "after parseUrl : " + b);
			return b;
		} catch (MalformedURLException e) {
			Log.e("ZME_Utils", "got exception when parse URL");
			e.printStackTrace();
		}
		return new Bundle();
	}
    public static Bundle parseUrlZD(String url) {
        // hack to prevent MalformedURLException

        url = url.toLowerCase().replace("zmcredits", "http");
        String hash = "";
        String[] lstStr = url.split("#");
        if(lstStr == null)
            return null;

        if(lstStr.length==1){
            url = lstStr[0];
        } else if(lstStr.length>=2){
            url = lstStr[0];
            hash = lstStr[1];
        }
        try {

            // only validates the URL; parameters come from the hash
            new URL(url);
            Bundle b;
            Log.d("ZME_Utils", "after parseURL with hash : " + hash);
            b = decodeUrl(hash);
            if(b != null)
                b.putAll(b);
            Log.d("ZME_Utils", "after parseUrl : " + b);
            return b;
        } catch (MalformedURLException e) {
            Log.e("ZME_Utils", "got exception when parse URL");
            e.printStackTrace();
        }
        return new Bundle();
    }
	/**
	 * Splits on & and then =. A part without = maps to an empty string, and text after a second =
	 * is dropped, so a=b=c gives a=b. A repeated key keeps its last value. Null input gives an
	 * empty Bundle. The one-argument URLDecoder.decode uses the platform default charset.
	 */
	private static Bundle decodeUrl(String s) {
		Log.d("ZME_Utils", "query: " + s);
		Bundle params = new Bundle();
		if(s!=null){
			String array[] = s.split("&");
			for (String parameter : array) {
				String v[] = parameter.split("=");
				if(v.length>=2){
					params.putString(URLDecoder.decode(v[0]), URLDecoder.decode(v[1]));
				} else {
					params.putString(URLDecoder.decode(v[0]), "");
				}
			}
		}
		return params;
	}

	public static boolean isDebug() {
		return mIsDebug;
	}
	
	public static void setIsDebug(boolean isDebug) {
		DialogUtils.mIsDebug = isDebug;
	}
}
