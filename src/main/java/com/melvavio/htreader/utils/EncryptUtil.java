/*
 * Hashes text with MD5 and writes the 16 digest bytes as 32 hex digits.
 */
package com.melvavio.htreader.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodes a password before it is sent: the lower-case hex MD5 of its UTF-8 bytes.
 */
public class EncryptUtil {

    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so byte 5 gives "05"; a negative byte such as -1
                // prints as "ff", not with a sign.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
