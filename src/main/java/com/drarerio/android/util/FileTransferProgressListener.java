/*
 * Callback reporting byte progress, or an exception, for a given file.
 */
package com.drarerio.android.util;

public interface FileTransferProgressListener<FILE> {

    void progress(FILE file, long bytesTransferred, long bytesTotal);

    void failed(FILE file, Exception e);
}
