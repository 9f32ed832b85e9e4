/*
 * Adapts a CookieCache to OkHttp's CookieJar: response cookies are handed straight to the cache,
 * and each request gets the cache's result under this jar's filter.
 */
package com.ralsalor.a.b.cookie;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CachingCookieJar implements ManagedCookieJar {
    private CookieCache cache;
    private CookieFilter filter;

    public CachingCookieJar(CookieCache cookieCache) {
        this(cookieCache, new RejectCookieFilter());
    }

    /**
     * A null cache is rejected; a null filter becomes RejectCookieFilter, which accepts nothing.
     */
    public CachingCookieJar(CookieCache cookieCache, CookieFilter filter) {
        if (cookieCache == null) {
            throw new IllegalArgumentException("cookieCache is null");
        }
        this.cache = cookieCache;
        if (filter == null) {
            this.filter = new RejectCookieFilter();
        } else {
            this.filter = filter;
        }
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cache.saveCookies(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cache.loadCookies(url, filter);
    }
}
