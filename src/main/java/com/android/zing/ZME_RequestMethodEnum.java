package com.android.zing;

/**
 * Enum for GET/POST constants.
 */
public enum ZME_RequestMethodEnum {
	/**
	 * Declaration order gives GET ordinal 0 and POST ordinal 1.
	 */
	GET, POST;
}
