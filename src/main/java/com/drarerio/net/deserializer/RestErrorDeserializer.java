/*
 * Parses a JSON error body into a RestException and throws it. The body is read as text and passed
 * to convertErrorJSON. That method accepts a flat object or one nested under an error key with an
 * optional errors list. Every path ends in a thrown RestException, including unreadable or
 * non-JSON bodies.
 */
package com.drarerio.net.deserializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarerio.android.serialize.JSONUtils;
import com.drarerio.android.text.StringUtils;
import com.drarerio.net.common.RestErrorDetail;
import com.drarerio.net.common.RestErrorType;
import com.drarerio.net.common.RestException;
import com.drarerio.net.model.HttpBodyConvertible;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestErrorDeserializer implements ErrorResponseDeserializer {

    @Override
    public void deserializeErrorResponse(int statusCode, @Nullable InputStream errorStream, @NonNull HttpBodyConvertible httpBodyConvertible) throws RestException, IOException {
        //Try to convert to JSON format.
        if (errorStream != null) {
            try {
                final String errorResponse = StringUtils.readString(errorStream);
                try {
                    // convertErrorJSON throws on every path, so nothing runs after this call.
                    convertErrorJSON(statusCode, errorResponse);
                } catch (JSONException exp) {
                    // Non-JSON bodies keep the raw text in the cause, with the type derived from
                    // the status code.
                    throw new RestException(statusCode, new Exception("Response: " + errorResponse, exp));
                }
            } catch (IOException ioException) {
                // A RestException from the inner block is not an IOException, so only read
                // failures land here.
                throw new RestException(statusCode, ioException);
            }
        } else {
            throw new RestException(statusCode);
        }
    }
    private void convertErrorJSON(int statusCode, String responseString) throws JSONException, RestException {
        if (responseString.length() <= 0) {
            throw new RestException(statusCode);
        }

        final JSONObject errorJsonObject = new JSONObject(responseString);
        JSONObject errorLocal;
        Throwable cause = null;

        // isNull is also true for an absent key. For example,
        // {"message":"m","code":"c","detail":"d"} gives message m, code c and a cause reading d.
        if (errorJsonObject.isNull(JSONKeys.ERROR)) {
            if (!errorJsonObject.isNull(JSONKeys.DETAIL)) {
                cause = new Exception(JSONUtils.optString(errorJsonObject, JSONKeys.DETAIL));
            }

            throw new RestException(
                statusCode,
                JSONUtils.optString(errorJsonObject, JSONKeys.MESSAGE),
                JSONUtils.optString(errorJsonObject, JSONKeys.CODE),
                cause);
        } else {
            errorLocal = errorJsonObject.getJSONObject(JSONKeys.ERROR);
        }

        if (!errorLocal.isNull(JSONKeys.CODE)) {
            // A numeric inner code replaces the status: HTTP 400 with {"error":{"code":404}}
            // yields status 404. A non-numeric code makes getInt throw, and the caller keeps the
            // original status.
            statusCode = errorLocal.getInt(JSONKeys.CODE);
        }

        final String exceptionMessage = JSONUtils.optString(errorLocal, JSONKeys.MESSAGE);

        //In case error details exist, they are extracted.
        ArrayList<RestErrorDetail> errorDetailArrayList = null;
        if (!errorLocal.isNull(JSONKeys.ERRORS)) {
            JSONArray errorDetails = errorLocal.getJSONArray(JSONKeys.ERRORS);
            errorDetailArrayList = JSONUtils.convertToList(errorDetails, RestErrorDetail.class);
        }

        // Use RestErrorType of from_web_service here when error details exist.
        final RestErrorType type = errorDetailArrayList != null && errorDetailArrayList.size() > 0
            ? RestErrorType.ERROR_FROM_WEB_SERVICE
            : RestErrorType.getErrorTypeFromStatusCode(statusCode);

        // When details exist, the message becomes the first detail's text instead of the inner
        // message.
        throw new RestException(statusCode, type, exceptionMessage, errorDetailArrayList);
    }


}
