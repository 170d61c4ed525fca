/*
 * Adapts the older call style (method, endpoint, optional query map, optional body) to RequestCall
 * objects that are handed to the inherited execute(RequestCall). Every overload passes null for
 * what it omits and funnels into the four-argument execute, so a subclass only has to supply
 * deserializeResponse, which becomes the request's deserializer.
 */
package com.drarerio.net;

import com.drarerio.net.common.RestException;
import com.drarerio.net.constant.RequestMethod;
import com.drarerio.net.model.HttpBodyConvertible;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieStore;
import java.util.Map;

/**
 * Base class extended by implementations of {@code RestConnection}, should not
 * be used directly.
 * 
 * @deprecated Use {@link SimpleRestConnection} instead.
 * 
 * @see SimpleRestConnection
 * @see SimpleJSONHttpConnection
 */
@Deprecated
public abstract class BaseRestConnection<DT> extends SimpleRestConnection<DT> {

    public BaseRestConnection(CookieStore cookieStore) {
        this(cookieStore, null);
    }

    public BaseRestConnection(CookieStore cookieStore, Map<String, String> defaultRequestProperties) {
        super(cookieStore, defaultRequestProperties);
    }
    
    // Generic REST Methods
    @Deprecated
    public DT execute(RequestMethod method, String endpoint) throws RestException {
        return execute(method, endpoint, null, null);
    }

    @Deprecated
    public DT execute(RequestMethod method, String endpoint, Map<String, String> querystringParams) throws RestException {
        return execute(method, endpoint, querystringParams, null);
    }

    @Deprecated
    public DT execute(RequestMethod method, String endpoint, HttpBodyConvertible body) throws RestException {
        return execute(method, endpoint, null, body);
    }

    @Deprecated
    public DT execute(RequestMethod method, String endpoint, Map<String, String> querystringParams, HttpBodyConvertible body) throws RestException {
        // The method reference is bound to this instance, so the subclass's deserializeResponse
        // parses the reply; query params and body may each be null here.
        final RequestCall<DT> request = new RequestCall<>(endpoint, this::deserializeResponse)
                .setRequestMethod(method)
                .setQueryParams(querystringParams)
                .setBody(body);

        return execute(request);
    }

    /**
     * Receives the request's own body as well as the stream, so a subclass can read per-request
     * settings from it, as FileTransferConnection does with the target file.
     */
    @Deprecated
    protected abstract DT deserializeResponse(InputStream streamData, int contentLength, HttpBodyConvertible body) throws RestException, IOException;
}
