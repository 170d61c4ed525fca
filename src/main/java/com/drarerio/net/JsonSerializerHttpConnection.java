/*
 * Lets callers send JSONObject, JSONArray or FormData bodies and have a subclass parse the reply
 * from an android JsonReader. JSON values are wrapped in JSONHttpBody, and every overload ends in
 * the overridden four-argument execute. That method builds a RequestCall whose deserializer is an
 * anonymous JSONResponseDeserializer forwarding to the abstract deserializeResponse(JsonReader).
 * The stream-based hook inherited from BaseRestConnection is overridden to throw, because requests
 * built here always carry the reader-based deserializer instead.
 */
package com.drarerio.net;

import android.util.JsonReader;

import com.drarerio.net.common.RestException;
import com.drarerio.net.constant.RequestMethod;
import com.drarerio.net.deserializer.JSONResponseDeserializer;
import com.drarerio.net.model.FormData;
import com.drarerio.net.model.HttpBodyConvertible;
import com.drarerio.net.model.JSONHttpBody;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieStore;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @deprecated Use {@link SimpleJSONHttpConnection} instead.
 *
 * @see SimpleJSONHttpConnection
 */
@Deprecated
public abstract class JsonSerializerHttpConnection<RESPONSE> extends BaseRestConnection<RESPONSE> {

    public JsonSerializerHttpConnection(CookieStore cookieStore) {
        super(cookieStore);
    }

    public JsonSerializerHttpConnection(CookieStore cookieStore, Map<String, String> defaultRequestProperties) {
        super(cookieStore, defaultRequestProperties);
    }

    // JSONObject Execute
    public RESPONSE execute(RequestMethod method, String endpoint, JSONObject body) throws RestException {
        return execute(method, endpoint, null, new JSONHttpBody(body));
    }

    @Deprecated
    public RESPONSE execute(RequestMethod method, String endpoint, Map<String, String> querystringParams, JSONObject body) throws RestException {
        return execute(method, endpoint, querystringParams, new JSONHttpBody(body));
    }

    // JSONArray Execute
    @Deprecated
    public RESPONSE execute(RequestMethod method, String endpoint, JSONArray body) throws RestException {
        return execute(method, endpoint, null, new JSONHttpBody(body));
    }

    @Deprecated
    public RESPONSE execute(RequestMethod method, String endpoint, Map<String, String> querystringParams, JSONArray body) throws RestException {
        return execute(method, endpoint, querystringParams, new JSONHttpBody(body));
    }

    // FormData Execute
    @Deprecated
    public RESPONSE execute(RequestMethod method, String endpoint, FormData body) throws RestException {
        return execute(method, endpoint, null, body);
    }

    @Deprecated
    public RESPONSE execute(RequestMethod method, String endpoint, Map<String, String> querystringParams, FormData body) throws RestException {
        // Without the cast, overload resolution would pick this same FormData method again and
        // recurse; the cast selects the HttpBodyConvertible overload.
        return execute(method, endpoint, querystringParams, (HttpBodyConvertible)body);
    }

    // JsonResponseRequestCall Execute
    @Override
    @Deprecated
    public RESPONSE execute(RequestMethod method, String endpoint, Map<String, String> querystringParams, HttpBodyConvertible body) throws RestException {
        // The anonymous deserializer uses JsonSerializerHttpConnection.this, so the parsing goes
        // through the outer instance's abstract reader-based method and not the inherited
        // stream-based one.
        final RequestCall<RESPONSE> request = new RequestCall<>(endpoint, new JSONResponseDeserializer<RESPONSE>() {
            @Override
            public RESPONSE deserialize(JsonReader reader) throws IOException, JSONException {
                return JsonSerializerHttpConnection.this.deserializeResponse(reader);
            }
        })
                .setRequestMethod(method)
                .setQueryParams(querystringParams)
                .setBody(body);

        return execute(request);
    }

    /**
     * Reached only if something calls the stream-based hook directly; execute in this class never
     * routes responses here, so this throws UnsupportedOperationException.
     */
    @Override
    protected RESPONSE deserializeResponse(InputStream streamData, int contentLength, HttpBodyConvertible body) {
        // should be using JsonResponseRequestCall instead
        throw new UnsupportedOperationException("Please use JsonResponseRequestCall instead.");
    }

    /**
     * Implementations read the whole reply from the reader, and any IOException or JSONException
     * they throw propagates out of the deserializer.
     */
    @Deprecated
    protected abstract RESPONSE deserializeResponse(JsonReader reader) throws IOException, JSONException;
}
