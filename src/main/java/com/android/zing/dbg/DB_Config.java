/*
 * Settings read by DB_DirectBilling; environment defaults to DEVELOPMENT, full screen to false.
 */
package com.android.zing.dbg;

public class DB_Config {
	public String appIdOfDirectBilling = "";
	public DB_Environment mEnv = DB_Environment.DEVELOPMENT;
	public boolean isFullScreen = false;
}
