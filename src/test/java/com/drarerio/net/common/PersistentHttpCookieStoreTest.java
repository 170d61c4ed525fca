/*
 * Writes a cookie through one PersistentHttpCookieStore and reads it back through a second one on
 * the same context, checking that its value, path, domain, secure flag and remaining lifetime
 * survive.
 */
package com.drarerio.net.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.net.HttpCookie;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistentHttpCookieStoreTest {

    @Test
    public void aCookieKeepsItsLifetimeAndScopeWhenTheAppStartsAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        URI uri = new URI("https://events.example/api/events");
        HttpCookie cookie = HttpCookie.parse("Set-Cookie: session=abc; Max-Age=3600; Path=/api; Domain=.events.example; Secure").get(0);
        new PersistentHttpCookieStore(context).add(uri, cookie);

        // A fresh instance has only what the first one persisted to read from, as after a new
        // start of the app.
        HttpCookie stored = new PersistentHttpCookieStore(context).get(uri).get(0);
        assertEquals("abc", stored.getValue());
        assertEquals("/api", stored.getPath());
        assertEquals(".events.example", stored.getDomain());
        assertTrue(stored.getSecure());
        // A range rather than exactly 3600, since the remaining lifetime may count down between
        // add and get.
        assertTrue(stored.getMaxAge() > 3500 && stored.getMaxAge() <= 3600);
    }
}
