/*
 * English display strings, read field by field by MultiLanguage for each message.
 */
package com.android.zing.dbg.lang;

class EnLang {
	public String connectingZingMe = "Connecting ZingMe ...";
	public String requireInternet = "Require internet connection, try again later";
	public String loading = "loading ...";
}
