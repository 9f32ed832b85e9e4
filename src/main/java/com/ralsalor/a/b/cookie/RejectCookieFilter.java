/*
 * Filter that accepts no cookie, so only URL matching decides loading.
 */
package com.ralsalor.a.b.cookie;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class RejectCookieFilter extends CookieFilter {
    @Override
    protected boolean shouldAccept(Cookie cookie, HttpUrl url) {
        return false;
    }
}
