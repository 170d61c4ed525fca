/*
 * Writes one multipart part for content behind an Android Uri, read through the application
 * context's ContentResolver. It first queries the Uri for its display file name and size, then
 * closes that cursor before writing any headers. Next come the MIME type, the Content-Disposition
 * and Content-Type headers, and a blank line. The content stream is then copied in 4096-byte
 * chunks with progress reports, and a closing CRLF follows. Any exception, including the query
 * checks, goes to the optional listener's failed callback and is rethrown.
 */
package com.drarerio.net.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import com.drarerio.android.util.FileTransferProgressListener;
import com.drarerio.net.common.MimeTypeUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * Represents a Uri in the {@link FormData}.
 */
public class FormUri implements BinaryContent {
  private static final String LOG_TAG = FormData.LOG_TAG + "-Uri";

  private final Context context;
  private final Uri uri;
  private final FileTransferProgressListener<Uri> fileTransferProgressListener;

  public FormUri(Context context, Uri uri) {
    this(context, uri, null);
  }

  public FormUri(Context context, Uri uri,
      FileTransferProgressListener<Uri> fileTransferProgressListener) {
    // A context whose getApplicationContext returns null is rejected here.
    if (context.getApplicationContext() == null) {
      throw new IllegalArgumentException(
          "Require application context. Please make sure 'context' parameter is valid.");
    }

    // Only the application context is kept, not the context passed in.
    this.context = context.getApplicationContext();
    this.uri = uri;
    this.fileTransferProgressListener = fileTransferProgressListener;
  }

  public Context getContext() {
    return context;
  }

  public Uri getUri() {
    return uri;
  }

  public FileTransferProgressListener<Uri> getFileTransferProgressListener() {
    return fileTransferProgressListener;
  }

  @Override
  public void writeStream(String fieldName, DataOutputStream stream) throws IOException {
    InputStream fileInput = null;
    Cursor cursor = null;

    try {
      // get body content
      cursor = context.getContentResolver()
          .query(uri, null, null, null, null);

      // The ContentResolver query returns null when the Uri cannot be queried; an empty cursor is
      // caught next.
      if (cursor == null) {
        throw new IllegalArgumentException("Given form Uri is not valid: " + uri);
      }

      if (!cursor.moveToFirst()) {
        throw new IllegalArgumentException("File from given Uri does not exist: " + uri);
      }

      // get file name (without path)
      String fileName = MimeTypeUtils.getFileNameFromCursor(cursor, context, uri);

      // get file size
      long totalSize = -1, totalRead = 0;
      // Not every provider exposes a SIZE column; without one, totalSize stays -1 and the listener
      // receives -1 as the total.
      int columnIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
      if (columnIndex >= 0) {
        totalSize = cursor.getLong(columnIndex);
      }

      // The cursor is closed as soon as its metadata is read, and nulled so the finally block does
      // not close it again.
      cursor.close();
      cursor = null;

      // get mime type
      String mimeType = MimeTypeUtils.getMimeType(uri, context);

      // upload file to server: header
      stream.writeBytes(
          "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\""
              + FormData.CRLF);
      stream.writeBytes("Content-Type: " + mimeType + FormData.CRLF);

      // switch to binary mode
      stream.writeBytes(FormData.CRLF);

      // upload file to server: content
      fileInput = context.getContentResolver().openInputStream(uri);
      // openInputStream can return null, and that case is turned into an IOException.
      if (fileInput == null) {
        throw new IOException("Cannot open file. " + uri);
      }

      byte[] buffer = new byte[4096];
      int bytes;
      while ((bytes = fileInput.read(buffer)) > 0) {
        stream.write(buffer, 0, bytes);
        totalRead += bytes;

        if (fileTransferProgressListener != null) {
          // For a provider reporting size 5000, the listener gets 4096 and then 5000; without a
          // size column it gets the same counts against -1.
          fileTransferProgressListener.progress(uri, totalRead, totalSize);
        }
      }
    } catch (Exception e) {
      // This also catches the IllegalArgumentExceptions thrown above, so the listener is told
      // about an invalid or missing Uri too.
      if (fileTransferProgressListener != null) {
        fileTransferProgressListener.failed(uri, e);
      }

      throw e;
    } finally {
      // Non-null here only when an exception came before the early close.
      if (cursor != null) {
        cursor.close();
      }

      // close input file
      if (fileInput != null) {
        try {
          fileInput.close();
        } catch (IOException e) {
          Log.e(LOG_TAG, "Cannot close input stream.", e);
        }
      }
    }

    // Reached only on success, ending the part before the next boundary.
    stream.writeBytes(FormData.CRLF);
  }

  @Override
  public String toString() {
    return "FormUri{uri=" + uri + "}";
  }
}
