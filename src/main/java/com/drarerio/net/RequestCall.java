package com.drarerio.net;

import com.drarerio.net.constant.RequestMethod;
import com.drarerio.net.deserializer.ResponseDeserializer;
import com.drarerio.net.model.HttpBodyConvertible;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes a single request: destination, method, query parameters, headers, body and the
 * deserializer for a successful response.
 */
@SuppressWarnings({"squid:S3008", "UnusedReturnValue"})
public class RequestCall<RESPONSE> {

    /**
     * Querystring parameters to append to destination (ie: https://site.example/api/v1/some/resource?param1=bob&param2=true). Only <b><i>http/https</i></b>.
     */
    private Map<String, String> queryParams = new HashMap<>();

    /**
     * RequestMethod method. (Default is {@link RequestMethod#GET})
     */
    private RequestMethod requestMethod = RequestMethod.GET;

    /**
     * Request headers to be sent
     */
    private Map<String, String> headers = null;

    /**
     * Body data to send with request
     */
    private HttpBodyConvertible body = null;

    /**
     * Destination endpoint (ie: http://api.example/test.php)
     */
    private String url;

    /**
     * Success response deserializer.
     */
    private ResponseDeserializer<RESPONSE> deserializer;

    // The given method replaces the GET default; a null deserializer is accepted.
    public RequestCall(String url, RequestMethod requestMethod, ResponseDeserializer<RESPONSE> deserializer) {
        this.url = url;
        this.requestMethod = requestMethod;
        this.deserializer = deserializer;
    }

    public RequestCall(String url, ResponseDeserializer<RESPONSE> deserializer) {
        this.url = url;
        this.deserializer = deserializer;
    }

    // The cast picks the deserializer constructor, since a bare null would be ambiguous with the
    // RequestMethod one.
    public RequestCall(String url) {
        this(url, (ResponseDeserializer<RESPONSE>) null);
    }

    // The deserializer starts as null and can be set later with setDeserializer.
    public RequestCall(String url, RequestMethod requestMethod) {
        this(url, requestMethod, null);
    }

    /**
     * Gets destination endpoint (ie: http://api.example/test.php)
     *
     * @return destination endpoint
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets destination endpoint (ie: http://api.example/test.php)
     *
     * @param url endpoint
     * @return current request
     */
    public RequestCall<RESPONSE> setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Gets querystring parameters to append to destination (ie: https://site.example/api/v1/some/resource?param1=bob&param2=true). Only
     * <b><i>http/https</i></b>.
     *
     * @return querystring parameters to append to destination
     */
    Map<String, String> getQueryParams() {
        // Returns the live map, not a copy; it is null after setQueryParams(null).
        return queryParams;
    }

    /**
     * Sets querystring parameters to append to destination (ie: https://site.example/api/v1/some/resource?param1=bob&param2=true). Only
     * <b><i>http/https</i></b>.
     *
     * @param queryParams querystring parameters to append to destination, may be {@code null}
     * @return current request
     */
    public RequestCall<RESPONSE> setQueryParams(Map<String, String> queryParams) {
        // Keeps the caller's map itself, so addQueryParam writes into it and throws if that map
        // cannot be modified.
        this.queryParams = queryParams;
        return this;
    }

    /**
     * Gets {@link RequestMethod} method. (Default is {@link RequestMethod#GET}).
     *
     * @return {@link RequestMethod} method
     */
    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    /**
     * Sets {@link RequestMethod} method. (Default is {@link RequestMethod#GET}).
     * <p>
     * See {@link RequestMethod} for list of available methods.
     *
     * @param method
     *            {@link RequestMethod} method
     * @return current request
     */
    public RequestCall<RESPONSE> setRequestMethod(RequestMethod method) {
        this.requestMethod = method;
        return this;
    }

    /**
     * Gets request headers to be sent. May be {@code null} if no headers has been added.
     *
     * @return {@link Map} containing request header (key/value pair), or {@code null} if no headers have been added.
     */
    Map<String, String> getHeaders() {
        // Returns the live map, or null before the first header and after clearHeaders.
        return headers;
    }

    /**
     * Appends request headers to be sent. Adding multiple {@link Map} of headers to mimic adding headers individually.
     *
     * @param header
     *            key/value pairs
     * @return current request
     */
    public RequestCall<RESPONSE> putHeaders(Map<String, String> header) {
        if(this.headers == null) {
            // Created lazily, so getHeaders stays null until a header is added.
            this.headers = new HashMap<>();
        }
        // Later values replace earlier ones with the same key; a null map throws
        // NullPointerException.
        this.headers.putAll(header);
        return this;
    }

    /**
     * Appends request headers to be sent.
     *
     * @param key
     *            header parameter name
     * @param value
     *            header parameter value
     * @return current request
     */
    public RequestCall<RESPONSE> header(String key, String value) {
        if(this.headers == null) {
            this.headers = new HashMap<>();
        }
        this.headers.put(key, value);
        return this;
    }

    /**
     * Clears all added request headers
     */
    public void clearHeaders() {
        // Resets to null rather than emptying the map, which is the same state as never having
        // added a header.
        headers = null;
    }

    /**
     * Gets body data to send with request.
     *
     * @return body data
     */
    public HttpBodyConvertible getBody() {
        return body;
    }

    /**
     * Sets body to send with request.
     *
     * @param body body data
     * @return current request
     */
    public RequestCall<RESPONSE> setBody(HttpBodyConvertible body) {
        // A null body is accepted; the BaseRestConnection overloads pass null when there is no
        // body.
        this.body = body;
        return this;
    }

    /**
     * Adds a querystring parameter to append to destination (ie: https://site.example/api/v1/some/resource?param1=bob&param2=true). Only
     * <b><i>http/https</i></b>.
     *
     * @param key parameter key
     * @param value parameter value
     * @return current request
     */
    public RequestCall<RESPONSE> addQueryParam(String key, String value) {
        // parameters may have been cleared through setQueryParams(null)
        if(this.queryParams == null) {
            this.queryParams = new HashMap<>();
        }
        // A repeated key replaces its earlier value, so each key holds only one value.
        this.queryParams.put(key, value);
        return this;
    }

    /**
     * Gets success response deserializer.
     *
     * @return success response deserializer
     */
    public ResponseDeserializer<RESPONSE> getDeserializer() {
        return deserializer;
    }

    /**
     * Sets success response deserializer. This deserializer is then called to populate return data.
     *
     * @param deserializer
     *          success response deserializer.
     * @return current request
     */
    public RequestCall<RESPONSE> setDeserializer(ResponseDeserializer<RESPONSE> deserializer) {
        this.deserializer = deserializer;
        return this;
    }
}
