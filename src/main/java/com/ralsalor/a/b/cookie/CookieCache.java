package com.ralsalor.a.b.cookie;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Stores and loads cookies for a cookie jar; a later save can replace an earlier cookie.
 */
public interface CookieCache {
    void saveCookies(HttpUrl url, List<Cookie> cookies);

    /**
     * Load cookies from the jar for an HTTP request to {@code url}. This method returns a possibly
     * empty list of cookies for the network request.
     *
     * <p>Simple implementations will return the accepted cookies that have not yet expired and that
     * {@linkplain Cookie#matches match} {@code url}.
     */
    List<Cookie> loadCookies(HttpUrl url, CookieFilter filter);

}
