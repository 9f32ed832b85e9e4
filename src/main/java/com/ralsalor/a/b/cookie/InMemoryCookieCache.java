/*
 * Stores cookies in memory, one per CookieKey identity, replacing entries on save and dropping
 * expired ones lazily during load.
 */
package com.ralsalor.a.b.cookie;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class InMemoryCookieCache implements CookieCache {
    /**
     * A concurrent set, so its iterator never throws ConcurrentModificationException during a
     * parallel save and supports remove inside loadCookies.
     */
    private Set<CookieKey> entries = Collections.newSetFromMap(new ConcurrentHashMap<CookieKey, Boolean>());

    static private boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    @Override
    public List<Cookie> loadCookies(HttpUrl url, CookieFilter filter) {
        List<Cookie> validCookies = new ArrayList<>();
        for (Iterator<CookieKey> it = entries.iterator(); it.hasNext(); ) {
            CookieKey identifier = it.next();
            Cookie currentCookie = identifier.getCookie();

            if (isExpired(currentCookie)) {
                it.remove(); // Discard expired cookies
            } else if (filter.shouldAccept(currentCookie, url) || currentCookie.matches(url)) {
                validCookies.add(currentCookie);
            }
        }
        return validCookies;
    }

    @Override
    public void saveCookies(HttpUrl url, List<Cookie> cookies) {
        if (cookies == null) {
            return;
        }
        Set<CookieKey> identifiers = new HashSet<>(cookies.size());
        for (Cookie cookie : cookies) {
            identifiers.add(new CookieKey(cookie));
        }
        // Set.add keeps an existing equal element, so the old keys are removed first; otherwise a
        // resaved cookie would keep its old value and expiry.
        entries.removeAll(identifiers);
        entries.addAll(identifiers);
    }
}
