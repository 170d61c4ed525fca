package com.drarerio.net.model;

import android.util.Log;

import com.drarerio.android.compat.CharsetCompat;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents HTTP Post Form.
 * <p>
 * Supports a Map of objects.
 *
 * <ul>
 * <li>{@link File}: represents a local file</li>
 * <li>{@link BinaryContent}: e.g. {@link FormFile} or {@link FormUri}, writes its own content</li>
 * <li>{@link JSONObject}: converted to JSON string</li>
 * <li>{@link JSONArray}: converted to JSON string</li>
 * <li>{@link String}: post as string data</li>
 * <li>{@link Long}: post as string data</li>
 * <li>{@link Integer}: post as string data</li>
 * <li>{@link Double}: post as string data</li>
 * <li>{@link Float}: post as string data</li>
 * <li>{@link Character}: post as string data</li>
 * </ul>
 *
 */
public class FormData implements HttpBodyConvertible {

    static final String LOG_TAG = "FormData";
    /**
     * Multipart lines must end in CRLF. FormFile and FormUri share this constant so every part
     * uses the same line ending.
     */
    static final String CRLF = "\r\n";

    private final String mBoundary;
    /**
     * Insertion order is kept, so parts go out in the order they were added. Re-adding a key
     * replaces the value but keeps the key's original position.
     */
    private final LinkedHashMap<String, Object> mFormData;
    private final LinkedHashMap<String, String> mRequestProperties;

    public FormData() {
        this(null, null);
    }

    public FormData(String boundary) {
        this(null, boundary);
    }

    public FormData(Map<String, Object> map) {
        this(map, null);
    }

    public FormData(Map<String, Object> map, String boundary) {
        if (boundary == null || boundary.length() <= 0) {
            // The fallback is the current time in hex, e.g. 255000 ms gives "3e418". Whatever the
            // boundary is, it must not occur inside any part's content.
            boundary = Long.toHexString(System.currentTimeMillis());
        }

        mBoundary = boundary;

        mRequestProperties = new LinkedHashMap<String, String>();
        mRequestProperties.put("connection", "close");

        mFormData = new LinkedHashMap<String, Object>();
        if (map != null) {
            mFormData.putAll(map);
        }
    }

    @Override
    public boolean hasRequestBody() {
        // This is true even when every value is null. In that case writeStream sends only the
        // closing delimiter.
        return mFormData.size() > 0;
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public HashMap<String, String> getRequestProperties() {
        return mRequestProperties;
    }

    @Override
    public void writeStream(OutputStream stream) throws IOException {
        // An empty map writes nothing at all, not even the closing delimiter.
        if (mFormData.size() <= 0) {
            // ignore if no data
            return;
        }

        DataOutputStream dataStream = new DataOutputStream(stream);

        try {
            String fieldName;
            Object fieldValue;

            // write form data
            for (String key : mFormData.keySet()) {
                fieldName = key;
                fieldValue = mFormData.get(key);

                // A null value gets no delimiter, so it produces no part.
                if (fieldValue == null) {
                    continue;
                }

                // Each part starts with a delimiter line. The branch below writes the headers, a
                // blank line, the content and a trailing CRLF.
                dataStream.writeBytes("--" + mBoundary + CRLF);

                if (fieldValue instanceof File) {
                    // handle File value
                    FormFile.writeStream(fieldName, (File) fieldValue, null, dataStream);
                } else if (fieldValue instanceof BinaryContent) {
                    // handle FormFile or FormUri
                    ((BinaryContent) fieldValue).writeStream(fieldName, dataStream);
                } else if (fieldValue instanceof String ||
                        fieldValue instanceof Long ||
                        fieldValue instanceof Integer ||
                        fieldValue instanceof Double ||
                        fieldValue instanceof Float ||
                        fieldValue instanceof Character ||
                        fieldValue instanceof JSONObject ||
                        fieldValue instanceof JSONArray) {
                    // handle String value, Number value (everything else in the list)
                    dataStream.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"" + CRLF);
                    // writeBytes keeps only the low byte of each char, so the field name must be
                    // ASCII. The value itself is UTF-8 encoded. The leading CRLF is the blank line
                    // that ends the headers.
                    dataStream.write((CRLF + fieldValue + CRLF).getBytes(CharsetCompat.UTF_8));
                } else {
                    // fallback
                    throw new UnsupportedOperationException("Not implemented.");
                }
            }

            // write ending
            String endingString = "--" + mBoundary + "--" + CRLF;
            // The closing delimiter is the boundary with a trailing "--".
            dataStream.writeBytes(endingString);

            // flush to server
            dataStream.flush();
        } finally {
            try {
                // Closing the DataOutputStream also closes the caller's stream, including when an
                // exception was thrown.
                dataStream.close();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Cannot close Data Output Stream.", e);
            }
        }
    }

    public FormData addData(String key, Object fieldValue) {
        // A null value is stored but skipped by writeStream.
        mFormData.put(key, fieldValue);
        return this;
    }

    public FormData addData(String key, String fileName, byte[] data) {
        return addData(key, new FormFileByteArray(fileName, data));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("Form data:\n");

        for (Map.Entry<String, Object> entry : mFormData.entrySet()) {
            builder.append("\t");
            builder.append(entry.getKey());
            builder.append(":");
            builder.append(entry.getValue());
            builder.append("\n");
        }

        // trim drops the last newline. With no entries the result is just "Form data:".
        return builder.toString().trim();
    }
}
