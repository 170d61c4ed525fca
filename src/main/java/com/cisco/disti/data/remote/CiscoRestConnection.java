/*
 * A REST connection whose cookies are kept in a PersistentHttpCookieStore built from the context.
 * Each request goes out as a CiscoRequestCall, either a GET or a POST with a JSON or form body.
 * The returned value is the "data" field picked out by CiscoResponseDeserializer. Responses
 * treated as errors go to the inner error deserializer. That deserializer replaces the base
 * status-code message with a localized string while the application context is still alive.
 */
package com.cisco.disti.data.remote;

import android.content.Context;

import com.drarerio.net.RequestCall;
import com.drarerio.net.SimpleRestConnection;
import com.drarerio.net.common.PersistentHttpCookieStore;
import com.drarerio.net.common.RestErrorType;
import com.drarerio.net.common.RestException;
import com.drarerio.net.constant.RequestMethod;
import com.drarerio.net.deserializer.CommonErrorResponseDeserializer;
import com.drarerio.net.model.FormData;
import com.drarerio.net.model.HttpBodyConvertible;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class CiscoRestConnection extends SimpleRestConnection<Object>
{
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "CiscoRestConnection";

    private RequestCall<Object> requestCallForDebugLog;

    public CiscoRestConnection(Context context)
    {
        super(new PersistentHttpCookieStore(context));

        // Non-success responses are handled by the inner class below, not by
        // CiscoResponseDeserializer.
        setErrorResponseDeserializer(new CiscoErrorDeserializer(context));
    }

    /*
     * (non-Javadoc)
     * @see com.drarerio.net.SimpleRestConnection#execute(com.drarerio.net.RequestCall)
     */
    @Override
    public Object execute(RequestCall<Object> requestCall) throws RestException
    {
        return super.execute(requestCall);
    }

    public Object makeHttpGet(String url) throws RestException
    {
        return execute(new CiscoRequestCall(url, RequestMethod.GET));
    }

    public Object makeHttpGet(String url, HashMap<String, String> headers) throws RestException
    {
        // The call returned by putHeaders is passed straight to execute.
        return execute(new CiscoRequestCall(url, RequestMethod.GET).putHeaders(headers));
    }

    public Object makeHttpPost(String url, JSONObject requestBody) throws RestException
    {
        return execute(new CiscoRequestCall(url, RequestMethod.POST, requestBody));
    }

    /**
     * The result of execute is discarded, so only a thrown RestException reports failure. Headers
     * may be null.
     */
    public void makeHttpPostFormData(String url, HashMap<String, Object> objectToWrap, HashMap<String, String> headers)
            throws RestException
    {
        CiscoRequestCall requestCall = new CiscoRequestCall(url, RequestMethod.POST);
        // The form data replaces any JSON body, since the call is built with the body-less
        // constructor.
        FormData formData = new FormData(objectToWrap);
        requestCall.setBody(formData);

        if (headers != null)
        {
            requestCall.putHeaders(headers);
        }

        execute(requestCall);
    }

    ////////////////
    // INNER CLASS
    ////////////////
    private class CiscoErrorDeserializer extends CommonErrorResponseDeserializer
    {
        /**
         * Holds the application context weakly, so this deserializer keeps no activity alive.
         */
        private final WeakReference<Context> contextReference;

        CiscoErrorDeserializer(Context context)
        {
            this.contextReference = new WeakReference<Context>(context.getApplicationContext());
        }

        @Override
        public void deserializeErrorResponse(int statusCode, InputStream inputStream, HttpBodyConvertible contentEntity) throws RestException
        {
            try
            {
                super.deserializeErrorResponse(statusCode, inputStream, contentEntity);
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }

        @Override
        protected String getMessageFromStatusCode(int statusCode)
        {
            // The status code maps to a RestErrorType, whose string resource becomes the message.
            // Once the context has been collected, the base class's message is used instead.
            Context context = contextReference.get();
            if (context != null)
            {
                RestErrorType errorType = RestErrorType.getErrorTypeFromStatusCode(statusCode);
                return context.getString(errorType.getMessageResId());
            }

            return super.getMessageFromStatusCode(statusCode);
        }
    }
}
