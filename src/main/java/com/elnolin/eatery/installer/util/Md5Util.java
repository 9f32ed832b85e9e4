/*
 * Checks a file against an expected hex MD5 checksum.
 */
package com.elnolin.eatery.installer.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {

    /**
     * True when the file's MD5 (hex) equals md5, case aside; false when it differs or the file
     * can't be read.
     */
    public static boolean checkMd5(File file, String md5) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads the file in 8 KB chunks, so a large file never sits wholly in memory.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Writes two zero-padded lower-case hex digits per byte, giving 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(md5);
        } catch (Exception e) {
            // A missing file ends up here; a null md5 simply fails equalsIgnoreCase.
            return false;
        }
    }
}
