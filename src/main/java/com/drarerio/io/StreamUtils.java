package com.drarerio.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class for stream IO operators.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Copies everything left in the input to the output. Neither stream is flushed or closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[8 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
