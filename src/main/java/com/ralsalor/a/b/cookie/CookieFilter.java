/*
 * A yes-or-no test per cookie and URL, passed to CookieCache.loadCookies.
 */
package com.ralsalor.a.b.cookie;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public abstract class CookieFilter {
    protected abstract boolean shouldAccept(Cookie cookie, HttpUrl url);
}
