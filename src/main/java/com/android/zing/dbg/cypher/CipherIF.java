/*
 * String cipher contract that encodes or decodes a message with a key.
 */
package com.android.zing.dbg.cypher;

interface CipherIF {
    public String encode(String key, String message);

    public String decode(String key, String message);
}
