package com.drarerio.net.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * This is a simple HTTP cookie store, the cookies will be persisted to the {@link SharedPreferences}.
 * </p>
 *
 */
public class PersistentHttpCookieStore implements CookieStore {

    private static final String LOG_TAG = "PersistentCookies";
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private final Map<String, HashMap<String, HttpCookie>> cookiesMap = new ConcurrentHashMap<>();
    private final SharedPreferences preferences;

    /**
     * This constructor will load up the cookie store initially using the given {@link Context} instance and shared
     * preferences name
     *
     * @param prefsName The shared preferences name that will be used
     */
    public PersistentHttpCookieStore(Context context, String prefsName) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Each preference key is one host key holding a string set. A value stored under another
        // type makes getStringSet throw, and that entry is deleted while its empty map stays in
        // memory.
        for (String key : preferences.getAll().keySet()) {
            HashMap<String, HttpCookie> cookies = cookiesMap.get(key);
            if (cookies == null) {
                cookies = new HashMap<>();
                cookiesMap.put(key, cookies);
            }
            Set<String> cookieSet = null;
            try {
                cookieSet = preferences.getStringSet(key, null);
            } catch (Exception e) {
                preferences.edit().remove(key).apply();
            }
            if (cookieSet != null) {
                for (String entry : cookieSet) {
                    if (entry != null) {
                        // One entry may parse into several cookies. They are merged by name, so
                        // duplicates keep whichever comes last in the set's unspecified order.
                        mergeCookies(cookies, HttpCookie.parse(entry));
                    }
                }
            }
        }
    }

    /**
     * This is equivalent of the constructor: {@link #PersistentHttpCookieStore(Context, String)}.
     * <p/>
     * Where the shared preferences name that will be used for persistent storage will be
     * {@value #COOKIE_PREFS}.
     */
    public PersistentHttpCookieStore(Context context) {
        this(context, COOKIE_PREFS);
    }

    /**
     * Add a cookie to the store. This could be a new cookie or an existing cookie with the same name.
     *
     * @param uri    The {@link URI} of the cookie
     * @param cookie The {@link HttpCookie} to store, should not be {@code null}
     */
    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if (uri == null || cookie == null) {
            return;
        }
        // Check if cookie has expired
        if (cookie.hasExpired()) {
            this.remove(uri, cookie);
        } else {
            String key = getKey(uri);
            HashMap<String, HttpCookie> cookies = cookiesMap.get(key);
            if (cookies == null) {
                cookies = new HashMap<>();
                cookiesMap.put(key, cookies);
            }
            cookies.put(cookie.getName(), cookie);
            // Every single add rewrites the whole set stored for this host.
            applyToPreferences(key);
        }
    }

    /**
     * Parses a {@code ";"} separated cookie string and adds the cookies to the store.
     *
     * @param url                The URL of the cookies as string
     * @param cookieHeaderValues The {@code ";"} separated cookies
     * @throws URISyntaxException if {@code url} is not a valid URI
     */
    public synchronized void add(String url, String cookieHeaderValues) throws URISyntaxException {
        // An invalid url throws here, before anything in the store changes.
        URI uri = new URI(url);
        String key = getKey(uri);
        // Each ";" segment is parsed on its own. All changes, including removals of expired
        // cookies, are written by one applyToPreferences call at the end instead of one per
        // cookie.
        String[] cookieList = cookieHeaderValues.split(";");
        for (String entry : cookieList) {
            entry = entry.trim();
            List<HttpCookie> cookies = HttpCookie.parse(entry);
            if (cookies != null && cookies.size() > 0) {
                for (HttpCookie cookie : cookies) {
                    if (cookie.hasExpired()) {
                        // Do NOT apply the change yet
                        this.remove(uri, cookie, false);
                    } else {
                        HashMap<String, HttpCookie> cookieCollection = cookiesMap.get(key);
                        if (cookieCollection == null) {
                            cookieCollection = new HashMap<>();
                            cookiesMap.put(key, cookieCollection);
                        }
                        cookieCollection.put(cookie.getName(), cookie);
                    }
                }
            }
        }
        applyToPreferences(key);
    }

    /**
     * Get cookies associate with a given URI. If none, an empty list will be returned.
     *
     * @param uri The {@link URI} to get cookies for
     */
    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        String key = getKey(uri);
        HashMap<String, HttpCookie> cookies = cookiesMap.get(key);
        // Asking for an unknown URI leaves an empty entry for its key, which getURIs then lists.
        // It is not persisted until a later write for that key.
        if (cookies == null) {
            cookies = new HashMap<>();
            cookiesMap.put(key, cookies);
        }
        List<HttpCookie> result = new ArrayList<>();
        for (HttpCookie cookie : cookies.values()) {
            if (!cookie.hasExpired()) {
                result.add(cookie);
            }
        }
        return result;
    }

    /**
     * Get all the URIs known to this store.
     *
     * @return A {@link List} of {@link URI URIs}. If none found, it will be empty but not {@code null}
     */
    @Override
    public List<URI> getURIs() {
        Set<String> uris = cookiesMap.keySet();
        ArrayList<URI> result = new ArrayList<>();
        if (uris.size() > 0) {
            for (String entry : uris) {
                try {
                    // Keys that are not valid URIs are left out of the result.
                    result.add(new URI(entry));
                } catch (URISyntaxException e) {
                }
            }
        }
        return result;
    }

    /**
     * Get all the cookies in this store.
     *
     * @return A list of all cookies. If none found, it will be empty but not {@code null}
     */
    @Override
    public synchronized List<HttpCookie> getCookies() {
        Collection<HashMap<String, HttpCookie>> allCookies = cookiesMap.values();
        List<HttpCookie> cookies = new ArrayList<>();
        for (HashMap<String, HttpCookie> entry : allCookies) {
            if (entry.size() > 0) {
                cookies.addAll(entry.values());
            }
        }
        return cookies;
    }

    /**
     * Remove a cookie from store.
     *
     * @param uri    The {@link URI} this cookie is associated with. If it's {@code null}, then the cookie isn't removed
     *               and {@code false} is returned.
     * @param cookie The cookie to remove. If it's {@code null}, then the cookie isn't removed and {@code false} is
     *               returned.
     * @return {@code true} if the cookie had been removed; {@code false} otherwise
     */
    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        return remove(uri, cookie, true);
    }

    /**
     * Remove a cookie from store.
     *
     * @param uri     The {@link URI} this cookie is associated with. If it's {@code null}, then the cookie isn't removed
     *                and {@code false} is returned.
     * @param cookie  The cookie to remove. If it's {@code null}, then the cookie isn't removed and {@code false} is
     *                returned.
     * @param persist {@code true} to persist the change, {@code false} otherwise
     * @return {@code true} if the cookie had been removed; {@code false} otherwise
     */
    public synchronized boolean remove(URI uri, HttpCookie cookie, boolean persist) {
        boolean result = false;
        if (uri != null && cookie != null) {
            String key = getKey(uri);
            HashMap<String, HttpCookie> cookies = cookiesMap.get(key);
            if (cookies != null && cookies.remove(cookie.getName()) != null) {
                result = true;
            }
            // Nothing is written when no cookie was removed.
            if (persist && result) {
                applyToPreferences(key);
            }
        }
        return result;
    }

    /**
     * Remove all cookies from this store.
     *
     * @return Always {@code true}
     */
    @Override
    public synchronized boolean removeAll() {
        SharedPreferences.Editor editor = preferences.edit();
        // The keys are read from the map, so the editor must be filled before the map is cleared.
        // The map holds every key loaded at construction.
        for (String key : cookiesMap.keySet()) {
            editor.remove(key);
        }
        editor.apply();
        cookiesMap.clear();
        return true;
    }

    /**
     * Copies every {@link HttpCookie} from the internal list into {@link CookieManager}, e.g. to give a new
     * {@code WebView} the cookies of this store.
     */
    public synchronized void copyAllCookiesTo(CookieManager cookieManager) {
        for (Map.Entry<String, HashMap<String, HttpCookie>> entry : cookiesMap.entrySet()) {
            try {
                if (entry.getValue() != null) {
                    URI host = new URI(entry.getKey());
                    // One setCookie call per cookie, since each call takes a single cookie.
                    for (HttpCookie cookie : entry.getValue().values()) {
                        cookieManager.setCookie(host.toString(), cookie.toString());
                    }
                }
            } catch (URISyntaxException e) {
            }
        }
    }

    /**
     * This is where all changes get persisted to {@link SharedPreferences}. Calling this will replace whatever stored
     * in {@link SharedPreferences} for the given key, storing the cookies as a {@link Set} of {@link String}.
     * <p/>
     * If the given key does not exist in the local cache, then the stored entry will be deleted.
     *
     * @see SharedPreferences.Editor#putStringSet(String, Set)
     */
    private void applyToPreferences(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        HashMap<String, HttpCookie> cookies = cookiesMap.get(key);
        if (cookies != null) {
            // A new set is built on every write, since SharedPreferences must not be handed back a
            // set it returned. Each cookie is kept in the Set-Cookie form that HttpCookie.parse reads
            // back, with its expiry date, path, domain and flags, so they survive a restart.
            Set<String> set = new HashSet<>();
            for (HttpCookie entry : cookies.values()) {
                set.add(toSetCookieHeader(entry));
            }
            editor.putStringSet(key, set);
        } else {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * The cookie as a Set-Cookie header value. A cookie with a lifetime gets the date it expires,
     * counted from now: HttpCookie does not tell when it was made, so one written again later
     * gains the time since.
     */
    private String toSetCookieHeader(HttpCookie cookie) {
        StringBuilder header = new StringBuilder(cookie.getName()).append('=').append(cookie.getValue());
        if (cookie.getMaxAge() >= 0) {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            header.append("; Expires=").append(format.format(new Date(System.currentTimeMillis() + cookie.getMaxAge() * 1000)));
        }
        if (cookie.getPath() != null) {
            header.append("; Path=").append(cookie.getPath());
        }
        if (cookie.getDomain() != null) {
            header.append("; Domain=").append(cookie.getDomain());
        }
        if (cookie.getSecure()) {
            header.append("; Secure");
        }
        if (cookie.isHttpOnly()) {
            header.append("; HttpOnly");
        }
        return header.toString();
    }

    /**
     * Helper method to return a string representation of a given {@link URI}
     *
     * @return {@code scheme://authority}, or {@code null} when {@code uri} is {@code null}
     */
    private String getKey(URI uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String authority = uri.getAuthority();
        return scheme + "://" + authority;
    }

    private void mergeCookies(HashMap<String, HttpCookie> cookies, List<HttpCookie> list) {
        if (list != null && list.size() > 0) {
            for (HttpCookie entry : list) {
                cookies.put(entry.getName(), entry);
            }
        }
    }
}
