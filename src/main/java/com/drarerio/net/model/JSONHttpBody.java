/*
 * Holds a JSON request body as text, taken from a String, JSONObject or JSONArray. The text is
 * written to the stream as UTF-8 under a fixed JSON content type, with no extra request
 * properties. A null source means the body reports that it has no content.
 */
package com.drarerio.net.model;

import android.text.TextUtils;

import com.drarerio.android.compat.CharsetCompat;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A body that can be converted to HTTP request stream.
 *
 * Content type is always set as "application/json; charset=utf-8".
 *
 */
public class JSONHttpBody implements HttpBodyConvertible {

    private final String mBody;

    /**
     * Resolves at runtime from the argument's actual type. The typed constructors below are chosen
     * instead when the argument's static type matches, and any other non-null type is refused.
     */
    public JSONHttpBody(Object object) {
        if (object == null) {
            mBody = null;
        } else if (object instanceof String) {
            mBody = (String) object;
        } else if (object instanceof JSONObject || object instanceof JSONArray) {
            mBody = object.toString();
        } else {
            throw new IllegalArgumentException("object must be either String, JSONObject or JSONArray.");
        }
    }

    public JSONHttpBody(String body) {
        this.mBody = body;
    }

    public JSONHttpBody(JSONObject object) {
        mBody = object == null ? null : object.toString();
    }

    public JSONHttpBody(JSONArray array) {
        mBody = array == null ? null : array.toString();
    }

    @Override
    public boolean hasRequestBody() {
        // An empty string still counts as a body here, yet writeStream writes nothing for it.
        return mBody != null;
    }

    @Override
    public void writeStream(OutputStream stream) throws IOException {
        // TextUtils.isEmpty is true for both null and an empty string, so neither writes any
        // bytes.
        if (!TextUtils.isEmpty(mBody)) {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, CharsetCompat.UTF_8));
            writer.write(mBody);
            writer.flush();
            // Closing the writer also closes the stream that was passed in.
            writer.close();
        }
    }

    @Override
    public String toString() {
        // Returns null when the body is null.
        return mBody;
    }

    @Override
    public HashMap<String, String> getRequestProperties() {
        // Returns null, not an empty map.
        return null;
    }

    @Override
    public String getContentType() {
        return "application/json; charset=utf-8";
    }

}
