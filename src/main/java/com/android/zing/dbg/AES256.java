/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, deriving both key and IV
 * from a caller's passphrase. encode and decode share the same steps: the passphrase goes through
 * MD5.md5, the first 16 characters of that string become the key and the last 16 the IV, so one
 * passphrase always gives the same key and IV. Ciphertext travels as Base64 with '/' and '+'
 * swapped for '_' and '-'.
 */
package com.android.zing.dbg;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AES256 implements EncryptIF {

    /**
     * Lazily created by getInstance; the class keeps no other state, so every caller gets the same
     * behaviour.
     */
    private static EncryptIF instance = null;

    protected static EncryptIF getInstance() {
        if (instance == null) {
            instance = new AES256();
        }

        return instance;
    }

    public AES256() {

    }

    /**
     * Returns "" when anything fails, because exceptions are only logged; an empty text still
     * gives a non-empty result, since PKCS5 padding always adds at least one byte.
     */
    public String encode(String skey, String text) {
        String ret = "";

        String hashMd5 = md5(skey);
        String key0 = getKey(hashMd5);
        String vector0 = getVector(hashMd5);

        byte[] key = key0.getBytes();
        byte[] vector = vector0.getBytes();

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(vector);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] cipherText = cipher.doFinal(text.getBytes("UTF-8"));
            String b64 = Base64.encodeToString(cipherText, Base64.DEFAULT);
            // Example: "ab+/cd==" becomes "ab-_cd=="; the '=' padding and any line breaks added by
            // Base64.DEFAULT are left in place.
            ret = toUrlSafe(b64);
        } catch (Exception ex) {
            Log.e("ZME_AES256", ex.getMessage());
        }

        return ret;
    }

    /**
     * Reverses encode by undoing the character swap, decoding Base64 and then decrypting; a wrong
     * passphrase or damaged text usually fails the padding check and returns "", which a caller
     * cannot tell apart from an empty plaintext.
     */
    public String decode(String skey, String enctext) {
        String ret = "";

        String hashMd5 = md5(skey);
        String key0 = getKey(hashMd5);
        String vector0 = getVector(hashMd5);

        byte[] key = key0.getBytes();
        byte[] vector = vector0.getBytes();

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(vector);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            String b64 = fromUrlSafe(enctext);
            byte[] cipherbytes = Base64.decode(b64, Base64.DEFAULT);
            byte[] bytes = cipher.doFinal(cipherbytes);
            ret = new String(bytes, "UTF-8");
        } catch (Exception ex) {
            Log.e("ZME_AES256", ex.getMessage());
        }

        return ret;
    }

    /**
     * A null input gives "", and SecretKeySpec then rejects the empty key inside the try, so the
     * call returns ""; an input shorter than 16 characters is used whole.
     */
    private String getKey(String input) {
        String ret = "";
        if (input == null) {
            ret = "";
        } else if (input.length() >= 16) {
            ret = input.substring(0, 16);
        } else {
            ret = input;
        }

        return ret;
    }

    /**
     * Takes the last 16 characters, so a 32-character input splits into separate key and IV
     * halves; an IV of any other byte length makes cipher.init throw, which again ends in "".
     */
    private String getVector(String input) {
        String ret = "";
        if (input == null) {
            ret = "";
        } else if (input.length() >= 16) {
            ret = input.substring(input.length() - 16, input.length());
        } else {
            ret = input;
        }

        return ret;
    }

    private String md5(String val) {
        return MD5.md5(val);
    }

    private String toUrlSafe(String str) {
        return str.replace('/', '_').replace('+', '-');
    }

    private String fromUrlSafe(String str) {
        return str.replace('_', '/').replace('-', '+');
    }
}
