package com.drarerio.net;

import android.text.TextUtils;

import com.drarerio.net.common.NotOkStatusCodeException;
import com.drarerio.net.common.RestErrorType;
import com.drarerio.net.common.RestException;
import com.drarerio.net.deserializer.CommonErrorResponseDeserializer;
import com.drarerio.net.deserializer.ErrorResponseDeserializer;
import com.drarerio.net.deserializer.ResponseDeserializer;
import com.drarerio.net.model.HttpBodyConvertible;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.security.cert.CertificateNotYetValidException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

/**
 * This class is responsible for executing HTTP calls described by the RequestCall interface.
 * 
 * If you are doing some customization, you should extend this class to customize it. The protected method
 * "executeRequest()" can be overriden for customization.
 * 
 * This class is NOT thread-safe.
 * 
 */
public class SimpleRestConnection<DT> {

    private static final String LOG_TAG = SimpleRestConnection.class.getSimpleName();

    private final Map<String, String> mHeaders;
    private Integer connectTimeout;
    private Integer readTimeout;
    private ErrorResponseDeserializer errorResponseDeserializer;

    public SimpleRestConnection(CookieStore cookieStore) {
        this(cookieStore, null);
    }

    /**
     * The given headers map is kept as it is, not copied, so later addHeader/addHeaders calls also
     * change the caller's map. CookieHandler.setDefault is process-wide: each new instance
     * replaces the cookie handler used by every URLConnection in the process.
     */
    public SimpleRestConnection(CookieStore cookieStore, Map<String, String> headers) {
        if (headers == null)
            mHeaders = new HashMap<String, String>();
        else
            mHeaders = headers;

        // Register a default cookie manager backed by the given cookie store.
        CookieHandler.setDefault(new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL));
        errorResponseDeserializer = new CommonErrorResponseDeserializer();
    }

    public int getReadTimeout() {
        return readTimeout == null ? ConnectionConfiguration.ReadTimeout : readTimeout;
    }

    public SimpleRestConnection<DT> setReadTimeout(Integer readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public int getConnectTimeout() {
        return connectTimeout == null ? ConnectionConfiguration.ConnectTimeout : connectTimeout;
    }

    public SimpleRestConnection<DT> setConnectTimeout(Integer connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /**
     * A null or empty map is ignored. Existing names are overwritten.
     */
    public SimpleRestConnection<DT> addHeaders(Map<String, String> mapOfHeaders) {
        if (mapOfHeaders != null && mapOfHeaders.size() > 0)
            mHeaders.putAll(mapOfHeaders);
        return this;
    }

    public SimpleRestConnection<DT> addHeader(String name, String value) {
        mHeaders.put(name, value);
        return this;
    }

    public ErrorResponseDeserializer getErrorResponseDeserializer() {
        return errorResponseDeserializer;
    }

    public SimpleRestConnection<DT> setErrorResponseDeserializer(ErrorResponseDeserializer deserializer) {
        errorResponseDeserializer = deserializer;
        return this;
    }

    /**
     * Execute the given "RequestCall" object and return the result data. It sets up the connection, request, deserializes the result
     * returned by the server using the deserializer. This is a convenience method for all type of rest requests (GET and POST). If
     * this method works for you, you do not have to customize. Otherwise you can extend this class and customize.
     * 
     * @param call
     *            : the call to execute.
     * @return : the deserialized data.
     * @throws RestException
     */
    public DT execute(RequestCall<DT> call) throws RestException {

        // --------------- Set up the call first.
        String url = call.getUrl();
        Map<String, String> query = call.getQueryParams();
        if (query != null && query.size() > 0) {
            url = ConnectionUtils.appendMapToUrl(url, query);
        }

        // Instance headers go in first and per-call headers second, so a call header overrides an
        // instance header with the same name.
        HashMap<String, String> requestProperties = new HashMap<String, String>();
        if (mHeaders.size() > 0) {
            requestProperties.putAll(mHeaders);
        }
        if (call.getHeaders() != null) {
            requestProperties.putAll(call.getHeaders());
        }

        URLConnection conn = null;
        try {
            conn = ConnectionUtils.getURLConnection(url, call.getRequestMethod(), requestProperties);
        } catch (IOException e) {
            throw new RestException(RestErrorType.CONNECTION_CANNOT_ESTABLISHED, "Unable to process your request at this time.", e);
        }

        // The getter fallbacks from ConnectionConfiguration are not applied here. A null field
        // leaves the timeout the connection came with from ConnectionUtils.
        if (connectTimeout != null) {
            conn.setConnectTimeout(connectTimeout);
        }

        if (readTimeout != null) {
            conn.setReadTimeout(readTimeout);
        }

        // No factory is installed when EnabledTLSProtocolFlags is 0, because
        // instantiateTLSSocketFactory returns null for 0.
        if (conn instanceof HttpsURLConnection) {
            TLSSocketFactory.initTLSProtocols((HttpsURLConnection) conn, ConnectionConfiguration.EnabledTLSProtocolFlags);
        }

        // --------------
        HttpBodyConvertible body = call.getBody();
        if (body != null && body.hasRequestBody()) {

            conn.setDoOutput(true);

            // Set the "Content-type" header for the request if it has not been set.
            if (!requestProperties.containsKey("Content-type")) {
                // The HashMap lookup is exact-case, so only a header named exactly "Content-type"
                // counts as already set.
                String contentType = body.getContentType();
                if (!TextUtils.isEmpty(contentType)) {
                    conn.setRequestProperty("Content-type", contentType);
                }
            }

            // Body properties are set last, so they override same-named call or instance headers.
            HashMap<String, String> props = body.getRequestProperties();
            if (props != null && props.size() > 0) {
                for (Map.Entry<String, String> entry : props.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            try {
                // getOutputStream connects the request, so every setRequestProperty above must
                // happen before it. After connecting, request properties can no longer be changed.
                body.writeStream(conn.getOutputStream());
            } catch (Exception e) {
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).disconnect();
                }
                throw RestException.wrapException(e, true);
            }

        }

        // --------------
        // Now we execute the call.
        return executeRequest(conn, call);
    }

    /**
     * This method does the actual work: executes the call, checks the status code and deserializes the result returned using the
     * deserializer given.
     * 
     * @param conn
     *            : the opened connection.
     * @param call
     *            : the call
     * @return : the deserialized data.
     * @throws RestException
     */
    protected DT executeRequest(URLConnection conn, RequestCall<DT> call) throws RestException {

        // --------------
        System.currentTimeMillis();

        InputStream inputStream = null;
        DT retVal = null;

        try {
            // Check if the status code is indicating a successful call or not.
            try {
                // The status is checked before getInputStream, which throws for error codes. That
                // lets the error body be mapped to a RestException first.
                checkStatusCode(conn, call.getBody());
            } catch (IOException e) {
                // Call checkStatusCode() method again so that it throws an appropriate REST exception instead of an IOException.
                checkStatusCode(conn, call.getBody());
            }

            // Get the input stream.
            if (isGZipResponse(conn)) {
                inputStream = new GZIPInputStream(conn.getInputStream());
            } else {
                inputStream = conn.getInputStream();
            }

            // Deserialize the content of the response into an object.
            ResponseDeserializer<DT> deserializer = call.getDeserializer();
            if (deserializer != null) {
                // For gzip responses this is the compressed length. It is -1 when the server sends
                // no length.
                retVal = deserializer.deserialize(inputStream, conn.getContentLength(), call.getBody());
            }
        } catch (Exception e) {
            // Every failure leaves through wrapException, including RestExceptions from
            // checkStatusCode.
            throw RestException.wrapException(e, false);
        } finally {
            // The stream is closed before disconnect. Close errors are ignored so they do not
            // replace the result or the exception already being thrown.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e2) {
                    /* Do nothing */
                }
            }

            // Disconnect the URLConnection.
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }

        // Null when the call has no deserializer.
        return retVal;
    }

    protected static String appendMapToUrl(String url, Map<String, String> queryParams) {
        return ConnectionUtils.appendMapToUrl(url, queryParams);
    }

    /**
     * Checks if the status code is OK: [200 - 300). Any other code will be converted to a RestException.
     * 
     * @param conn
     *            : the opened connection.
     * @param body
     *            : the request body.
     * @throws RestException
     */

    private void checkStatusCode(URLConnection conn, HttpBodyConvertible body) throws IOException, RestException {
        // Non-HTTP connections skip the status check entirely.
        if (conn instanceof HttpURLConnection) {

            int statusCode = 200;
            try {
                statusCode = ((HttpURLConnection) conn).getResponseCode();
            } catch (SSLHandshakeException e) {
                // Check the cause of exception. If the cause is CertificateNotYetValidException, we thrown a RestException for easier
                // handling at upper layer.
                CertificateNotYetValidException realCause = getRealCause(e, CertificateNotYetValidException.class);
                if (realCause != null) {
                    throw new RestException(RestErrorType.CERT_NOT_YET_VALID, "There is a problem with security certificate.",
                            realCause);
                } else {
                    throw e;
                }
            }

            // Success is [200, 300). For example, 204 passes, while 199 and 304 are errors.
            if (statusCode < HttpURLConnection.HTTP_OK || statusCode >= HttpURLConnection.HTTP_MULT_CHOICE) {

                // --------------
                try {
                    // There is an error. Let's read the error and map into a RestException.
                    InputStream errStream = ((HttpURLConnection) conn).getErrorStream();
                    // With no error body, the generic NotOkStatusCodeException is thrown.
                    if (errStream != null) {

                        if (isGZipResponse(conn)) {
                            errStream = new GZIPInputStream(errStream);
                        }

                        // The deserializer is expected to throw a RestException describing the
                        // error. If it returns normally, the generic exception below is still
                        // thrown.
                        try {
                            // Deserialize the response or throw IOException if it cannot be accessed.
                            errorResponseDeserializer.deserializeErrorResponse(statusCode, errStream, body);
                        } catch (IOException e) {
                            throw new RestException(statusCode, RestErrorType.ERROR_RESPONSE_INVALID_FORMAT,
                                    "Error response cannot be accessed or is not in expected format.", null, e);
                        }
                    }

                    throw new RestException(statusCode, new NotOkStatusCodeException(statusCode));
                    // ------------------------------
                } catch (RestException re) {
                    // Too many requests: pass on the retry delay given by the server.
                    if (statusCode == 429) {
                        // getHeaderFieldInt gives -1 when the header is missing or not an integer.
                        int retryAfter = conn.getHeaderFieldInt("Retry-After", -1);
                        re.setRetryAfterInSeconds(retryAfter);
                    }
                    // Re-throw the RestException.
                    throw re;
                }

            }
        }
    }

    private boolean isGZipResponse(URLConnection conn) {
        String contentEncoding = conn.getContentEncoding();
        // Locale.ENGLISH keeps lowercasing independent of the device locale. The contains check
        // also matches values such as "x-gzip".
        return contentEncoding != null && contentEncoding.toLowerCase(Locale.ENGLISH).contains("gzip");
    }

    /**
     * Retrieves a specific exception type in the cause chain for a given throwable
     * 
     * @param cause
     *            The Throwable
     * @param clazz
     *            The class wanted.
     * @return The instance of search exception class
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T getRealCause(Throwable cause, Class<T> clazz) {
        // The throwable itself is checked first. Subclasses of clazz match, the first match in the
        // chain wins, and null is returned when there is none.
        while (cause != null) {
            if (clazz.isAssignableFrom(cause.getClass())) {
                return ((T) cause);
            }
            cause = cause.getCause();
        }
        return null;
    }
}
