/*
 * Parses a response body as a JSON object. The base class handles the stream, empty bodies and
 * JSON errors.
 */
package com.drarerio.net.deserializer;

import android.util.JsonReader;

import androidx.annotation.NonNull;

import com.drarerio.android.serialize.JSONUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectDeserializer extends JSONResponseDeserializer<JSONObject> {

    @NonNull
    @Override
    public JSONObject deserialize(@NonNull JsonReader jsonReader) throws IOException, JSONException {
        return (JSONObject) JSONUtils.parseJSON(jsonReader);
    }

}
