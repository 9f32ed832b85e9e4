/*
 * Computes a request signature by placing sorted, concatenated parameters between two copies of a
 * secret and hashing the UTF-8 bytes with MD5.
 */
package com.ralsalor.sdk.sign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名
 */
public final class SignGenerator {

    private SignGenerator() {
    }

    /**
     * MD5 (lower-case hex) of secret + key1value1key2value2... (keys sorted, null values left out) +
     * secret.
     */
    public static String sign(String secret, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(secret);
        // Copying into a TreeMap makes the result independent of the caller's map order; e.g.
        // secret s with {b=2, a=1, c=null} hashes sa1b2s.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() != null) {
                sb.append(entry.getKey()).append(entry.getValue());
            }
        }
        sb.append(secret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // Format treats a negative byte as unsigned, so -1 gives ff and every byte gives
                // exactly two digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
