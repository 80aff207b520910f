package com.android.zing.directbill;

/**
 * 
 * @brief The request data to send
 * 
 */
public class DB_RequestData {
	public String appId;
	public String transID;
	public String appData;

	/**
	 * Fields start as empty strings, never null, so unfilled values read as "".
	 */
	public DB_RequestData() {
		this.appId = "";
		this.transID = "";
		this.appData = "";
	}
}
