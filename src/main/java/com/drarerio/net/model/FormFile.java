/*
 * Writes one multipart part for a local file onto a stream whose boundary line has already been
 * written, as FormData does before each field. The part holds a Content-Disposition header with
 * the field and file names, a Content-Type guessed from the file name, a blank line, the raw file
 * bytes and a closing CRLF. The static writeStream also serves FormData's plain File values, with
 * no listener. The optional listener hears cumulative progress after each chunk and is told of any
 * failure, which is then rethrown.
 */
package com.drarerio.net.model;

import android.util.Log;

import com.drarerio.android.util.FileTransferProgressListener;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Represents a file in the {@link FormData}.
 */
public class FormFile implements BinaryContent {

    private static final String LOG_TAG = FormData.LOG_TAG + "-File";

    private final File file;
    private final FileTransferProgressListener<File> fileTransferProgressListener;

    public FormFile(File file, FileTransferProgressListener<File> fileTransferProgressListener) {
        this.file = file;
        this.fileTransferProgressListener = fileTransferProgressListener;
    }

    public File getFile() {
        return file;
    }

    public FileTransferProgressListener<File> getFileFileTransferProgressListener() {
        return fileTransferProgressListener;
    }

    @Override
    public void writeStream(String formDataName, DataOutputStream stream) throws IOException {
        writeStream(formDataName, file, fileTransferProgressListener, stream);
    }

    public static void writeStream(String formDataName, File file, FileTransferProgressListener<File> fileTransferProgressListener, DataOutputStream stream) throws IOException {
        // upload file to server: header
        long totalSize = file.length();
        stream.writeBytes("Content-Disposition: form-data; name=\"" + formDataName + "\"; filename=\"" + file.getName() + "\"" + FormData.CRLF);
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        // guessContentTypeFromName returns null for unknown extensions, and the part then falls
        // back to application/octet-stream.
        stream.writeBytes("Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + FormData.CRLF);
        // The empty line ends the part headers; everything after it up to the closing CRLF is the
        // file body.
        stream.writeBytes(FormData.CRLF); // switch to binary mode

        // upload file to server: content
        FileInputStream fileInput = null;

        try {
            fileInput = new FileInputStream(file);

            byte[] buffer = new byte[4096];
            int bytes = 0;
            long totalRead = 0;

            // read returns -1 at end of file, which ends the loop.
            while ((bytes = fileInput.read(buffer)) > 0) {
                stream.write(buffer, 0, bytes);
                totalRead += bytes;

                if (fileTransferProgressListener != null) {
                    // totalSize comes from File.length() before copying, so for a 10000-byte file
                    // the listener sees 4096, 8192 and 10000, each against 10000.
                    fileTransferProgressListener.progress(file, totalRead, totalSize);
                }
            }
        } catch (Exception e) {
            if (fileTransferProgressListener != null) {
                fileTransferProgressListener.failed(file, e);
            }

            // The listener hears of the failure before the exception goes to the caller; the
            // closing CRLF is then never written.
            throw e;
        } finally {
            // close input file
            if (fileInput != null) {
                try {
                    // A failed close is only logged, because the bytes have already been written
                    // to the stream.
                    fileInput.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Cannot close input file.", e);
                }
            }
        }

        // upload file to server: footer
        stream.writeBytes(FormData.CRLF);
    }

    @Override
    public String toString() {
        return "FormFile{file=" + file + "}";
    }
}
