package com.drarerio.net.model;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A form part that writes its own headers and content. FormData has already written the boundary
 * line before calling it.
 */
interface BinaryContent {

    /**
     * Writes the binary content to the given sink OutputStream.
     *
     * @param formDataName The form data name.
     * @param stream The sink OutputStream.
     * @throws IOException if writing fails.
     */
    void writeStream(String formDataName, DataOutputStream stream) throws IOException;

}
