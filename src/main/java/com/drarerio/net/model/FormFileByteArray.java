package com.drarerio.net.model;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Represents in-memory file content in the {@link FormData}, sent like a {@link FormFile} under
 * the given file name.
 */
public class FormFileByteArray implements BinaryContent {

    private final String fileName;
    private final byte[] data;

    public FormFileByteArray(String fileName, byte[] data) {
        this.fileName = fileName;
        this.data = data;
    }

    @Override
    public void writeStream(String formDataName, DataOutputStream stream) throws IOException {
        // upload file to server: header
        stream.writeBytes("Content-Disposition: form-data; name=\"" + formDataName + "\"; filename=\"" + fileName + "\"" + FormData.CRLF);
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        stream.writeBytes("Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + FormData.CRLF);
        stream.writeBytes(FormData.CRLF); // switch to binary mode

        // upload file to server: content
        stream.write(data);

        // upload file to server: footer
        stream.writeBytes(FormData.CRLF);
    }

    @Override
    public String toString() {
        return "FormFileByteArray{fileName=" + fileName + ", length=" + data.length + "}";
    }
}
