/*
 * Holds ids returned by genDataForTestOnly; every field defaults to "".
 */
package com.android.zing.dbg;

public class DB_RequestData {
	public String appId="";
	public String transID="";
	public String appData="";
}
