/*
 * Hashes a string to a hex MD5 digest.
 */
package com.obrovex.android.utils;

import java.security.MessageDigest;

public class DataEncrypt {

    // MD5 of the input as 32 lower-case hex digits
    public static String generatePassword(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The 0xff mask turns each signed byte into 0–255, so -1 becomes "ff"; %02x pads
                // with a zero, so 10 becomes "0a". The 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
