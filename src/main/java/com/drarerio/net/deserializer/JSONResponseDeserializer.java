/*
 * Base for deserializers that read a success response as UTF-8 JSON. The stream-level method wraps
 * the body in a JsonReader and passes it to the subclass's reader-level deserialize. It closes the
 * reader afterwards.
 */
package com.drarerio.net.deserializer;

import android.util.JsonReader;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarerio.android.compat.CharsetCompat;
import com.drarerio.net.common.RestErrorType;
import com.drarerio.net.common.RestException;
import com.drarerio.net.model.HttpBodyConvertible;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;

public abstract class JSONResponseDeserializer<RESPONSE> implements ResponseDeserializer<RESPONSE> {

    private static final String LOG_TAG = "JSON Resp Deserializer";

    @Nullable
    @Override
    public RESPONSE deserialize(@Nullable final InputStream responseStream, final int statusCode, @NonNull final HttpBodyConvertible httpBodyConvertible) throws IOException, RestException {
        RESPONSE response = null;

        if (responseStream != null) {
            JsonReader jsonReader = null;
            try {
                jsonReader = new JsonReader(new InputStreamReader(responseStream, CharsetCompat.UTF_8));
                response = deserialize(jsonReader);
            } catch (EOFException eofException) {
                // Empty response body, nothing to deserialize.
            } catch (JSONException jsonException) {
                // Malformed JSON becomes RESPONSE_INVALID_FORMAT. Other IOExceptions propagate to
                // the caller.
                throw new RestException(RestErrorType.RESPONSE_INVALID_FORMAT, "Response cannot be accessed or is not in expected format.", jsonException);
            } finally {
                if (jsonReader != null) {
                    try {
                        // Closing the JsonReader also closes the wrapped InputStreamReader and the
                        // response stream.
                        jsonReader.close();
                    } catch (Exception exp) {
                        // A close failure is only logged, so it cannot replace the parsed result
                        // or an exception already in flight.
                        Log.e(LOG_TAG, "Cannot close JsonReader.", exp);
                    }
                }
            }
        }

        // Null when the stream was null or the body was empty.
        return response;
    }

    @NonNull
    public abstract RESPONSE deserialize(@NonNull JsonReader jsonReader) throws IOException, JSONException;

}
