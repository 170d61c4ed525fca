/*
 * Abstract callback for download progress and failure that carries one caller-supplied object,
 * returned unchanged by getData.
 */
package com.drarerio.android.util;

public abstract class DownloadProgressListener {

    private final Object mData;

    public DownloadProgressListener(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }

    public abstract void progress(long bytesDownloaded, long bytesDownloadTotal);

    public abstract void failed(Exception e);
}
