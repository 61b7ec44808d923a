/*
 * Computes the SHA-1 hex digest of a string.
 */
package com.ssd.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashHelper {

    private HashHelper() {
    }

    /**
     * SHA-1 of the UTF-8 text, as lower-case hex.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x pads each byte to two digits and prints negative bytes unsigned (-1 becomes
            // ff). The 20-byte digest therefore always gives 40 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
