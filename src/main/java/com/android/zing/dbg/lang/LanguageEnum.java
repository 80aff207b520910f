/*
 * Supported display languages, each printing as its lowercase two-letter code through toString.
 */
package com.android.zing.dbg.lang;

public enum LanguageEnum {
	EN("en"), VI("vi"), CN("cn");
	LanguageEnum(String value) {
		this.value = value;
	}
	
	String value;
	
	@Override
	public String toString() {
		return value.toLowerCase();
	}
}
