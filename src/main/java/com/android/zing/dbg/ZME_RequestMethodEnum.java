/*
 * The two HTTP request methods, GET and POST, as enum constants.
 */
package com.android.zing.dbg;

public enum ZME_RequestMethodEnum {
    GET,
    POST
}
