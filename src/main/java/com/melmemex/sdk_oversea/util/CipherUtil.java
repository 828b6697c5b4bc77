package com.melmemex.sdk_oversea.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the account and password that secureLogin and secureRegister send: AES in ECB mode
 * with PKCS5 padding, keyed by the UTF-8 bytes of a 16-character key (the last 16 characters of
 * the app key). The server decrypts with the same key.
 */
public final class CipherUtil {
    private CipherUtil() {
    }

    /**
     * Returns the raw cipher bytes of the UTF-8 text; the caller Base64s them. A key whose UTF-8
     * form is not 16, 24 or 32 bytes throws IllegalArgumentException.
     */
    public static byte[] encrypt(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("cannot encrypt with this key", e);
        }
    }
}
