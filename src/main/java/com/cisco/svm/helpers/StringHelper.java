/*
 * Hashes text with SHA-1 and spells the digest out in lower-case hex.
 */
package com.cisco.svm.helpers;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringHelper {

    /**
     * The SHA-1 hash of the text's UTF-8 bytes, as 40 lower-case hex digits.
     */
    public static String sha1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        byte[] hash = digest.digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // The high nibble comes first; & 0xF drops the sign extension of b >> 4, so byte 0xAB
            // (-85) becomes "a" then "b", never a negative digit.
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
