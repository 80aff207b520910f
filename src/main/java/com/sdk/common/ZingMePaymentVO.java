/*
 * Plain holder of seven public string fields, each starting as an empty string rather than null.
 */
package com.sdk.common;

public class ZingMePaymentVO {
	
	public String _url = "";
	public String _transid = "";
	public String _appid = "";
	public String _appdata = "";
	public String _appserverid = "";
	public String _apptransid = "";
	public String _pmcid = "";
}
