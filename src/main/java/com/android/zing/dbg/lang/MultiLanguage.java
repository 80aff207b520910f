/*
 * Hands out localized message strings from one shared instance, created on the first getInstance
 * call. Each lang_ method switches on the requested language. It returns the English field for EN,
 * the Chinese field for CN, and the Vietnamese field for every other value.
 */
package com.android.zing.dbg.lang;

public class MultiLanguage {
	
	private static MultiLanguage _instance = null;
	
	public static MultiLanguage getInstance() {
		if(_instance == null) {
			_instance = new MultiLanguage();
		}
		return _instance;
	}
	
	EnLang	en = new EnLang();
	ViLang	vi = new ViLang();
	CnLang	cn = new CnLang();
	
	public String lang_loading(LanguageEnum langEnum) {
		String result = "";
		// A null language makes this switch throw NullPointerException; VI itself is served by the
		// default branch.
		switch (langEnum) {
		case EN:
			result = en.loading;
			break;
		case CN:
			result = cn.loading;
			break;
		default:
			result = vi.loading;
			break;
		}
		return result;
	}
	
	public String lang_connectingZingMe(LanguageEnum langEnum) {
		String result = "";
		switch (langEnum) {
		case EN:
			result = en.connectingZingMe;
			break;
		case CN:
			result = cn.connectingZingMe;
			break;
		default:
			result = vi.connectingZingMe;
			break;
		}
		return result;
	}
	
	public String lang_requireInternet(LanguageEnum langEnum) {
		String result = "";
		switch (langEnum) {
		case EN:
			result = en.requireInternet;
			break;
		case CN:
			result = cn.requireInternet;
			break;
		default:
			result = vi.requireInternet;
			break;
		}
		return result;
	}
}
