package com.melmemex.sdk_oversea.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names derived from text: the digest used for the request sign and device "mac" param, and file
 * names for cached files.
 */
public final class FileNameUtils {
    private FileNameUtils() {
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits; for example "" gives
     * "d41d8cd98f00b204e9800998ecf8427e".
     */
    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A file name for any text, such as an avatar URL: every character other than a letter, a
     * digit, '.', '-' or '_' becomes '_'; for example "https://h/a/1.jpg" gives
     * "https___h_a_1.jpg".
     */
    public static String toSafeName(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
