/*
 * Turns an error response into a RestException that carries the body text. A missing, unreadable
 * or empty body falls back to a fixed message. The method never returns normally.
 */
package com.drarerio.net.deserializer;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarerio.android.text.StringUtils;
import com.drarerio.net.common.NotOkStatusCodeException;
import com.drarerio.net.common.RestException;
import com.drarerio.net.model.HttpBodyConvertible;

import java.io.InputStream;

public class CommonErrorResponseDeserializer implements ErrorResponseDeserializer {

    @Override
    public void deserializeErrorResponse(int statusCode, @Nullable InputStream errorStream, @NonNull HttpBodyConvertible httpBodyConvertible) throws RestException {
        String text = null;

        if (errorStream != null) {
            try {
                text = StringUtils.readString(errorStream);
            } catch (Exception exp) {
                // Unreadable body falls back to the status code message.
                text = null;
            }
        }

        if (TextUtils.isEmpty(text)) {
            text = getMessageFromStatusCode(statusCode);
        }

        // Resolves to the status-code constructor with a cause. The error type comes from the
        // status, and the text becomes both the message and the single detail.
        throw new RestException(statusCode, text, (String) null, new NotOkStatusCodeException(statusCode));
    }

    /**
     * Hook for subclasses; this version ignores the status code.
     */
    protected String getMessageFromStatusCode(int statusCode) {
        return "Unable to process your request at this time.";
    }

}
