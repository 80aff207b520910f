/*
 * Chinese display strings for the loading, connecting and no-connection messages.
 */
package com.android.zing.dbg.lang;

class CnLang {
	public String connectingZingMe = "正在连接ZingMe ...";
	public String requireInternet = "需要连接网络，请稍候再试";
	public String loading = "加载中 ...";
}
