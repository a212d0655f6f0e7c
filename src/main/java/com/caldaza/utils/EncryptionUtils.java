/*
 * Hashes the app key held by GameConfigManager with SHA-256 and returns the digest as lowercase
 * hex.
 */
package com.caldaza.utils;

import android.content.Context;

import com.caldaza.component.GameConfigManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs the app key for the game server.
 */
public class EncryptionUtils {

    /**
     * Hex SHA-256 of the app key given to CaldaZaSDK.init.
     */
    public static String getSignedString(Context context) {
        try {
            // The context is not used; with no app key set, getBytes on null throws
            // NullPointerException.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(GameConfigManager.getInstance().getAppKey(null).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two hex digits, e.g. byte -1 gives ff, so the 32-byte digest
                // yields 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
