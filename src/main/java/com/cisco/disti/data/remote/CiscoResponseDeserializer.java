/*
 * Turns a response body into the value of its "data" field. The whole stream is read into a string
 * and parsed as a JSON object. Success is decided by "isSuccessful", or failing that by "success";
 * if neither is present, the response counts as an error. An error response becomes a
 * RestException carrying the body's message, code and stack trace. A read or parse failure becomes
 * a RESPONSE_INVALID_FORMAT exception.
 */
package com.cisco.disti.data.remote;

import com.drarerio.android.serialize.JSONUtils;
import com.drarerio.android.text.StringUtils;
import com.drarerio.net.common.RestErrorType;
import com.drarerio.net.common.RestException;
import com.drarerio.net.deserializer.ResponseDeserializer;
import com.drarerio.net.model.HttpBodyConvertible;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

class CiscoResponseDeserializer implements ResponseDeserializer<Object>
{
    private static final String DATA = "data";
    private static final String IS_SUCCESSFUL = "isSuccessful";
    private static final String SUCCESS = "success";
    // Error keys
    private static final String ERROR_MESSAGE = "errorMessage";
    private static final String ERROR_CODE = "errorCode";
    private static final String ERROR_STACKTRACE = "errorStackTrace";

    @Override
    public Object deserialize(InputStream inputStream, int statusCode, HttpBodyConvertible contentEntity) throws RestException
    {
        // Stays null when there is no stream, or when "data" is missing or JSON null.
        Object result = null;

        if (inputStream != null)
        {
            try
            {
                final String responseString = StringUtils.readString(inputStream);
                try
                {
                    // A body that is a JSON array, or not JSON at all, throws JSONException here.
                    JSONObject jsonObject = new JSONObject(responseString);
                    final boolean isErrorResponse;
                    // "isSuccessful" takes precedence. For example,
                    // {"isSuccessful":true,"success":false} counts as success.
                    if (jsonObject.has(IS_SUCCESSFUL))
                    {
                        // A value that is neither a boolean nor the string "true" or "false"
                        // throws JSONException, which is reported as an invalid format.
                        isErrorResponse = !jsonObject.getBoolean(IS_SUCCESSFUL);
                    }
                    else if (jsonObject.has(SUCCESS))
                    {
                        isErrorResponse = !jsonObject.getBoolean(SUCCESS);
                    }
                    else
                    {
                        // The API didn't give me anything to figure out what is the state of the request.
                        isErrorResponse = true;
                    }


                    if (isErrorResponse)
                    {
                        // Deserialize error response
                        throw new RestException(JSONUtils.optString(jsonObject, ERROR_MESSAGE), JSONUtils.optString(jsonObject, ERROR_CODE),
                                JSONUtils.optString(jsonObject, ERROR_STACKTRACE));
                    }

                    // Not an error response
                    if (!jsonObject.isNull(DATA))
                    {
                        // The value is returned as parsed (object, array, string or number), and
                        // the caller must cast it.
                        result = jsonObject.get(DATA);
                    }
                }
                catch (JSONException e)
                {
                    // The raw response text goes into the cause so the bad body can be seen in
                    // logs. The RestException thrown for error responses is not a JSONException,
                    // so it passes through unchanged.
                    throw new RestException(RestErrorType.RESPONSE_INVALID_FORMAT,
                            "Error response cannot be accessed or is not in expected format.", new Exception("Response: " + responseString, e));
                }
            }
            catch (IOException e)
            {
                throw new RestException(RestErrorType.RESPONSE_INVALID_FORMAT,
                        "Error response cannot be accessed or is not in expected format.", e);
            }
        }

        return result;
    }

}
