/*
 * Holds the settings an app passes in: name, API key, secret key and environment, with optional
 * debug and fullscreen flags. Fields a constructor does not set keep their defaults: debug off,
 * fullscreen on and language VI. Every field is public and can be changed after construction.
 */
package com.android.zing;

import com.android.zing.dbg.lang.LanguageEnum;

public class ZME_Config {
	public String mAppname = "";
	public String mApiKey = "";
	public String mSecretKey = "";
	public ZME_Environment mEnv = ZME_Environment.DEVELOPMENT;
	public boolean mIsDebug = false;
	public boolean mFullscreen = true;
	public LanguageEnum lang = LanguageEnum.VI;
	
	public ZME_Config(String appname, String apikey, String secretkey, ZME_Environment env) {
		super();
		mAppname = appname;
		mApiKey = apikey;
		mSecretKey = secretkey;
		mEnv = env;
	}
	
	public ZME_Config(String appname, String apikey, String secretkey, ZME_Environment env, boolean isDebug) {
		super();
		mAppname = appname;
		mApiKey = apikey;
		mSecretKey = secretkey;
		mEnv = env;
		mIsDebug = isDebug;
	}
	
	public ZME_Config(String appname, String apikey, String secretkey, ZME_Environment env, boolean isDebug, boolean enableFullscreen) {
		super();
		mAppname = appname;
		mApiKey = apikey;
		mSecretKey = secretkey;
		mEnv = env;
		mIsDebug = isDebug;
		mFullscreen = enableFullscreen;
	}
}
