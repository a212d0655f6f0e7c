/*
 * Builds a fresh Cipher on each call from the current api key, so a key change takes effect on the
 * next call and no cipher object is shared between callers.
 */
package com.caldaza.ads.utils;

import android.util.Base64;

import com.caldaza.ads.AdsManager;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ad server's AES encoding: AES/ECB/PKCS5Padding keyed by the api key, Base64 without line
 * breaks.
 */
public class EncryptionUtils {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key is the api key's UTF-8 bytes, which AES accepts only at 16, 24 or 32 bytes; any
        // other length makes init throw.
        cipher.init(mode, new SecretKeySpec(AdsManager.getApiKey().getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    public static String decryptionDataAES(byte[] base64Text) throws Exception {
        byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(base64Text, Base64.NO_WRAP));
        return new String(plain, StandardCharsets.UTF_8);
    }

    public static String encryptionDataAES(String text) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
