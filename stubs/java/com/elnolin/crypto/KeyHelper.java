// Stand-in for com.elnolin.crypto.KeyHelper, the maker's native key store (served by no registry).
// The real one hands out the hidden DNS key from native code; this one holds no key.
package com.elnolin.crypto;

public class KeyHelper {

    public static String getDnsDesKeyNative() {
        return null;
    }
}
