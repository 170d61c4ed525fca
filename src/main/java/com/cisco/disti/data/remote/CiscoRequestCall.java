/*
 * A request call that always parses responses with CiscoResponseDeserializer. Each body-taking
 * constructor first runs the plain constructor, then wraps the JSON object or array as the request
 * body.
 */
package com.cisco.disti.data.remote;

import com.drarerio.net.RequestCall;
import com.drarerio.net.constant.RequestMethod;
import com.drarerio.net.model.JSONHttpBody;

import org.json.JSONArray;
import org.json.JSONObject;

class CiscoRequestCall extends RequestCall<Object>
{
    CiscoRequestCall(String url, RequestMethod requestMethod)
    {
        super(url, requestMethod, new CiscoResponseDeserializer());
    }

    CiscoRequestCall(String url, RequestMethod requestMethod, JSONObject requestBody)
    {
        // Delegating here keeps the Cisco deserializer on every call, whichever constructor is
        // used.
        this(url, requestMethod);
        JSONHttpBody body = new JSONHttpBody(requestBody);
        setBody(body);
    }

    CiscoRequestCall(String url, RequestMethod requestMethod, JSONArray requestBody)
    {
        this(url, requestMethod);
        JSONHttpBody body = new JSONHttpBody(requestBody);
        setBody(body);
    }
}
