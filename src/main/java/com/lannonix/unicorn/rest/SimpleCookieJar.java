/*
 * Keeps cookies in one host-to-list map guarded by the jar's monitor, so save and load calls from
 * different request threads do not interleave. Nothing is written to disk, so cookies last only as
 * long as this object.
 */
package com.lannonix.unicorn.rest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 内存中的 Cookie：按主机保存，同名 Cookie 以新的替换旧的，请求时带上未过期且匹配的 Cookie
 */
public class SimpleCookieJar implements CookieJar {

    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
        // Keyed by the exact host, so a cookie saved for one host is never offered to another
        // host, even one in the same domain.
        List<Cookie> stored = cookies.get(url.host());
        if (stored == null) {
            stored = new ArrayList<>();
            cookies.put(url.host(), stored);
        }
        for (Cookie cookie : received) {
            // Walking backwards lets remove(i) run without skipping the element that moves into
            // the freed slot; matching is by name only, so a cookie with the same name but another
            // path is replaced too.
            for (int i = stored.size() - 1; i >= 0; i--) {
                if (stored.get(i).name().equals(cookie.name())) {
                    stored.remove(i);
                }
            }
            // The new cookie is stored even when already expired; loadForRequest then filters it
            // out, which effectively deletes the old value.
            stored.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> stored = cookies.get(url.host());
        if (stored != null) {
            long now = System.currentTimeMillis();
            for (Cookie cookie : stored) {
                // expiresAt is in epoch milliseconds like currentTimeMillis; matches adds OkHttp's
                // domain, path and secure-scheme checks.
                if (cookie.expiresAt() > now && cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }
}
