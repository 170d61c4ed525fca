package com.drarerio.net.deserializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarerio.net.common.RestException;
import com.drarerio.net.model.HttpBodyConvertible;

import java.io.IOException;
import java.io.InputStream;

/**
 * A response deserializer that a user can extend to create his own deserializer to deserialize a success response from the REST service.
 *
 * @param <RESPONSE> A generic parameter for the deserialized response that this deserializer will deserialize to.
 */
public interface ResponseDeserializer<RESPONSE> {

    /**
     * Deserializes the success response from REST service to RESPONSE type.
     *
     * @param responseStream The data returned by REST service.
     * @param statusCode The HTTP status code.
     * @param httpBodyConvertible The HTTP body convertible.
     * @throws IOException The IOException thrown by {@link IOException}
     * @throws RestException The RestException thrown by {@link RestException}
     */
    @Nullable
    RESPONSE deserialize(@Nullable InputStream responseStream, int statusCode, @NonNull HttpBodyConvertible httpBodyConvertible) throws IOException, RestException;

}
