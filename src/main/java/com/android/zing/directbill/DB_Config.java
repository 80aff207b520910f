package com.android.zing.directbill;

/*
 * Config environment for SDK
 * */
public class DB_Config {
	/**
	 * This stays DEVELOPMENT unless the caller assigns another environment.
	 */
	public DB_Environment mEnv = DB_Environment.DEVELOPMENT;

	public DB_Config() {

	}
}
