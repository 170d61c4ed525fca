/*
 * Contract for turning a non-success status and its optional body into a failure, reported by
 * throwing RestException.
 */
package com.drarerio.net.deserializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarerio.net.common.RestException;
import com.drarerio.net.model.HttpBodyConvertible;

import java.io.IOException;
import java.io.InputStream;

public interface ErrorResponseDeserializer {

    void deserializeErrorResponse(int statusCode, @Nullable InputStream errorStream, @NonNull HttpBodyConvertible httpBodyConvertible) throws RestException, IOException;

}
