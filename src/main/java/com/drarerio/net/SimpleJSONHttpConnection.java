/*
 * A concrete JSON connection that returns whatever JSONUtils.parseJSON builds from the response
 * reader, typed as Object. RestConnection extends it only to add a RestErrorDeserializer.
 */
package com.drarerio.net;

import android.util.JsonReader;

import com.drarerio.android.serialize.JSONUtils;

import java.io.IOException;
import java.net.CookieStore;
import java.util.Map;

import org.json.JSONException;

@SuppressWarnings("WeakerAccess")
public class SimpleJSONHttpConnection extends JsonSerializerHttpConnection<Object> {

    public SimpleJSONHttpConnection(CookieStore cookieStore) {
        super(cookieStore);
    }

    public SimpleJSONHttpConnection(CookieStore cookieStore, Map<String, String> defaultRequestProperties) {
        super(cookieStore, defaultRequestProperties);
    }

    @Override
    protected Object deserializeResponse(JsonReader reader) throws IOException, JSONException {
        return JSONUtils.parseJSON(reader);
    }
}
