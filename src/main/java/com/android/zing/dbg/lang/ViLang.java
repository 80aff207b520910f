/*
 * Vietnamese strings, which MultiLanguage returns for any language other than EN or CN.
 */
package com.android.zing.dbg.lang;

class ViLang {
	public String connectingZingMe = "Đang kết nối ZingMe";
	public String requireInternet = "Không có kết nối internet, bạn vui lòng thử lại sau";
	public String loading = "Đang tải ...";
}
