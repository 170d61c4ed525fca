package com.cisco.disti.data.remote;

import com.drarerio.net.RequestCall;
import com.drarerio.net.constant.RequestMethod;
import com.drarerio.net.model.JSONHttpBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every call made through this class is unwrapped by CiscoResponseDeserializer. Callers therefore
 * get the "data" value, or null.
 */
class CiscoRequestCall extends RequestCall<Object>
{
    CiscoRequestCall(String requestVerifier, RequestMethod requestMethod)
    {
        super(requestVerifier, requestMethod, new CiscoResponseDeserializer());
    }

    CiscoRequestCall(String requestVerifier, RequestMethod requestMethod, JSONObject requestBody)
    {
        // The body variants delegate here so the deserializer is always set before the body.
        this(requestVerifier, requestMethod);
        JSONHttpBody body = new JSONHttpBody(requestBody);
        setBody(body);
    }

    CiscoRequestCall(String requestVerifier, RequestMethod requestMethod, JSONArray requestBody)
    {
        this(requestVerifier, requestMethod);
        JSONHttpBody body = new JSONHttpBody(requestBody);
        setBody(body);
    }
}
