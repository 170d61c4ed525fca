package com.drarerio.net;

import com.drarerio.net.deserializer.RestErrorDeserializer;

import java.net.CookieStore;
import java.util.Map;

/**
 * For most general cases, use this class as is, without extending. By default,
 * it will parse JSON response using the default
 * {@link com.drarerio.android.serialize.JSONUtils} and set default
 * {@link RestErrorDeserializer} for error response parsing.
 * 
 * @see SimpleJSONHttpConnection
 * @see RequestCall
 */
public class RestConnection extends SimpleJSONHttpConnection {

    public RestConnection(CookieStore cookieStore) {
        this(cookieStore, null);
    }

    public RestConnection(CookieStore cookieStore, Map<String, String> defaultRequestProperties) {
        super(cookieStore, defaultRequestProperties);
        // Set after the superclass constructor runs, so every RestConnection parses error
        // responses with RestErrorDeserializer unless it is replaced later.
        setErrorResponseDeserializer(new RestErrorDeserializer());
    }
}
