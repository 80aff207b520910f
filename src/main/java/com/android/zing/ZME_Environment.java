package com.android.zing;

/**
 * Enum for environment:
 * - Development
 * - Production
 */
public enum ZME_Environment {
	/**
	 * Declaration order sets ordinal(): DEVELOPMENT is 0 and PRODUCTION is 1.
	 */
	DEVELOPMENT, PRODUCTION
}
