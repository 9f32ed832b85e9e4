/*
 * Wraps a cookie so sets treat two cookies as the same entry when name, domain, path, secure and
 * hostOnly all agree, which lets a newer cookie replace an older one.
 */
package com.ralsalor.a.b.cookie;

import okhttp3.Cookie;

/**
 * Identifier that can be used for equality comparison
 */

final class CookieKey {
    private final Cookie cookie;

    CookieKey(Cookie cookie) {
        this.cookie = cookie;
    }

    Cookie getCookie() {
        return cookie;
    }

    @Override
    public boolean equals(Object o) { // Ignore cookie value and expiresAt
        if (!(o instanceof CookieKey))
            return false;
        CookieKey that = (CookieKey) o;
        return that.cookie.name().equals(cookie.name())
                && that.cookie.domain().equals(cookie.domain())
                && that.cookie.path().equals(cookie.path())
                && that.cookie.secure() == cookie.secure()
                && that.cookie.hostOnly() == cookie.hostOnly();
    }

    @Override
    public int hashCode() { // Ignore cookie value and expiresAt
        // Hashes the same five fields that equals compares, so equal keys always hash alike, as
        // HashSet and ConcurrentHashMap require.
        int hash = 17;
        hash = 31 * hash + cookie.name().hashCode();
        hash = 31 * hash + cookie.domain().hashCode();
        hash = 31 * hash + cookie.path().hashCode();
        hash = 31 * hash + (cookie.secure() ? 1 : 0);
        hash = 31 * hash + (cookie.hostOnly() ? 1 : 0);
        return hash;
    }
}
