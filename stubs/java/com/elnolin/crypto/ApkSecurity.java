// Stand-in for com.elnolin.crypto.ApkSecurity, the maker's native string decryption (served by no
// registry). It has no decoder: it yields no key (null), so HTTP-DNS stays off.
package com.elnolin.crypto;

public class ApkSecurity {

    public static String decryptString(String value) {
        return null;
    }
}
