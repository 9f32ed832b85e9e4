/*
 * Returns the string that ApkSecurity decrypts from KeyHelper's native DNS key value.
 */
package com.ralsalor.security;

import com.elnolin.crypto.ApkSecurity;
import com.elnolin.crypto.KeyHelper;

public class DnsKeyProvider {

  public static String getDnsDesKey() {
    return ApkSecurity.decryptString(KeyHelper.getDnsDesKeyNative());
  }
}
