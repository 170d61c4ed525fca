package com.drarerio.net.model;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Represents a object which can be converted to HTTP output stream.
 *
 * Methods for a class to implement will be invoked when sending HTTP request.
 */
public interface HttpBodyConvertible {

    /**
     * Gets HTTP ContentType.
     * <p/>
     * The value will be used in <code>Content-type</code> header.
     *
     * @return The HTTP ContentType.
     */
    String getContentType();

    /**
     * Get the HTTP request properties to be set on HTTP connection.
     *
     * @return the HTTP request property collection.
     */
    HashMap<String, String> getRequestProperties();

    /**
     * Determine if body has values, and thus needs to write to output stream
     *
     * @return true if object has content, false otherwise
     */
    boolean hasRequestBody();

    /**
     * Writes the HTTP entity to the given sink OutputStream.
     *
     * @param outputStream The sink OutputStream.
     */
    void writeStream(OutputStream outputStream) throws IOException;

}
