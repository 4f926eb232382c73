/*
 * Hashes text with MD5 and returns 32 lowercase hex characters.
 */
package com.dravitro.louxia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way digest used on passwords.
 */
public class SecurityUtil {

    /** MD5 of the UTF-8 bytes as lowercase hex. */
    public static String digest(String s) {
        try {
            // MD5 is a required Java algorithm, so the catch only satisfies the checked exception.
            // A null input throws NullPointerException.
            byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // & 0xff maps each byte to 0–255, so it prints as exactly two hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
