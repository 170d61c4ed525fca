/*
 * Parses a response body as a JSON array. The base class handles the stream, empty bodies and JSON
 * errors.
 */
package com.drarerio.net.deserializer;

import android.util.JsonReader;

import androidx.annotation.NonNull;

import com.drarerio.android.serialize.JSONUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayDeserializer extends JSONResponseDeserializer<JSONArray> {

    @NonNull
    @Override
    public JSONArray deserialize(@NonNull JsonReader jsonReader) throws IOException, JSONException {
        return (JSONArray) JSONUtils.parseJSON(jsonReader);
    }

}
