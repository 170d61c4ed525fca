/*
 * Describes a download whose response goes into a local file, with an optional progress listener
 * kept alongside it. It sends no request body: it reports no body, supplies no content type or
 * extra request properties, and writes nothing when asked.
 */
package com.drarerio.net.model;

import com.drarerio.android.util.DownloadProgressListener;

import java.io.File;
import java.io.OutputStream;
import java.util.HashMap;

public class DownloadHttpFileBody implements HttpBodyConvertible {

    private final File file;
    private final DownloadProgressListener downloadProgressListener;

    public DownloadHttpFileBody(File file) {
        // The listener is optional; this form stores null for it.
        this(file, null);
    }

    public DownloadHttpFileBody(File file, DownloadProgressListener downloadProgressListener) {
        this.file = file;
        this.downloadProgressListener = downloadProgressListener;
    }

    public File getFile() {
        return file;
    }

    public DownloadProgressListener getDownloadProgressListener() {
        return downloadProgressListener;
    }

    /**
     * Returns null rather than an empty map, so callers must check for null.
     */
    @Override
    public HashMap<String, String> getRequestProperties() {
        // Do not need to specify content type and accept
        return null;
    }

    @Override
    public String getContentType() {
        return null;
    }

    /**
     * Always false, so writeStream is left as an empty method.
     */
    @Override
    public boolean hasRequestBody() {
        return false;
    }

    @Override
    public void writeStream(OutputStream stream) {
        // Do not need to write any body to the host
    }

    @Override
    public String toString() {
        return "Download to " + file.getAbsolutePath();
    }
}
