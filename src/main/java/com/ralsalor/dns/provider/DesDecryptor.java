/*
 * Decrypts DES-CBC data with PKCS5 padding, using the bytes of one key string both as the DES key
 * and as the initialization vector. decryptBase64 is the entry point HttpDnsProvider uses: it
 * decodes Base64 first and turns the plaintext back into a String. Failures come back as null
 * rather than exceptions, except for malformed Base64.
 */
package com.ralsalor.dns.provider;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Des decryption tool
 * 
 */
public class DesDecryptor {

    // The key spec used by the decryptor
    private DESKeySpec keySpec;

    // The initialization vector for the Cipher
    private IvParameterSpec ivSpec;

    /**
     * The constructor of dns decryption tool
     *
     * @param key Decryption key
     */
    public DesDecryptor(String key) {
        try {
            // getBytes uses the platform default charset. DESKeySpec reads the first eight bytes
            // and rejects a shorter key; in that case the exception is only printed and both specs
            // stay null.
            byte[] bytes = key.getBytes();
            // Use the key string as the DES key
            keySpec = new DESKeySpec(bytes);
            // Use the key string as the iv
            ivSpec = new IvParameterSpec(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Use key to decrypt provided bytes.
     * 
     * @param bytes
     * @return
     */
    public byte[] decrypt(byte[] bytes) {
        // Any failure is printed and ends in null, including a wrong key, bad padding or specs the
        // constructor left null.
        try {
            // Retrieve the key from key spec
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            SecretKey key = factory.generateSecret(keySpec);

            // Using the DES algorithm in CBC PKCS5Padding mode to do decryption
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);

            // Do the decryption job
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypt the provided based64 encoded string, and return the decrypted
     * string
     * 
     * @param str
     * @param key
     * @return
     */
    public static String decryptBase64(String str, String key)
            throws IllegalArgumentException {
        DesDecryptor decryptor = new DesDecryptor(key);
        // Android's Base64.decode throws IllegalArgumentException on malformed input, and that
        // exception reaches the caller as declared.
        byte[] bytes = Base64.decode(str, Base64.DEFAULT);

        byte[] decryptedBytes = decryptor.decrypt(bytes);
        return decryptedBytes == null ? null : new String(decryptedBytes);
    }
}
