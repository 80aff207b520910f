/*
 * Selects sandbox or production hosts in the billing classes.
 */
package com.android.zing.directbill;

public enum DB_Environment {
	DEVELOPMENT, PRODUCTION
}
