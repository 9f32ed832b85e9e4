/*
 * An OkHttp CookieJar that declares no members of its own.
 */
package com.ralsalor.a.b.cookie;

import okhttp3.CookieJar;

public interface ManagedCookieJar extends CookieJar{
}
