/*
 * Selects which endpoint pair DB_DirectBilling uses; development is the default.
 */
package com.android.zing.dbg;

public enum DB_Environment {
	DEVELOPMENT,
	PRODUCTION
}
