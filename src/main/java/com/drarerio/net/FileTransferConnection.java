/*
 * Downloads a GET response into a file. The target file and an optional progress listener travel
 * inside a DownloadHttpFileBody that is passed as the request body, and deserializeResponse
 * unpacks that body again to write the stream. All download overloads route into the four-argument
 * form, and each returns the file on success or null otherwise.
 */
package com.drarerio.net;

import com.drarerio.android.util.DownloadProgressListener;
import com.drarerio.io.FileUtils;
import com.drarerio.net.common.RestException;
import com.drarerio.net.constant.RequestMethod;
import com.drarerio.net.model.DownloadHttpFileBody;
import com.drarerio.net.model.HttpBodyConvertible;

import java.io.File;
import java.io.InputStream;
import java.net.CookieStore;
import java.util.Map;

public class FileTransferConnection extends BaseRestConnection<File> {

    public FileTransferConnection(CookieStore cookieStore) {
        super(cookieStore);
    }

    public File download(String endpoint, File toFile) throws RestException {
        return download(endpoint, null, toFile, null);
    }

    public File download(String endpoint, Map<String, String> querystringParams, File toFile) throws RestException {
        return download(endpoint, querystringParams, toFile, null);
    }

    public File download(String endpoint, File toFile, DownloadProgressListener downloadProgressListener) throws RestException {
        return download(endpoint, null, toFile, downloadProgressListener);
    }

    public File download(String endpoint, Map<String, String> querystringParams, File toFile, DownloadProgressListener downloadProgressListener) throws RestException {
        // The DownloadHttpFileBody is the only place the target file is kept, so it has to go in
        // as the body for deserializeResponse to find it.
        return execute(RequestMethod.GET, endpoint, querystringParams, new DownloadHttpFileBody(toFile, downloadProgressListener));
    }

    @Override
    protected File deserializeResponse(InputStream streamData, int contentLength, HttpBodyConvertible body) {
        File file = null;
        if(body instanceof DownloadHttpFileBody) {
            final DownloadHttpFileBody downloadBody = (DownloadHttpFileBody) body;
            final File toFile = downloadBody.getFile();
            final DownloadProgressListener downloadProgressListener = downloadBody.getDownloadProgressListener();
            // A null stream counts as success without writing anything, and an unknown, negative
            // content length is passed to writeFile as 0. If writeFile returns false, or the body
            // is not a DownloadHttpFileBody, the method returns null.
            if(streamData == null || FileUtils.writeFile(streamData, toFile, downloadProgressListener, contentLength < 0 ? 0 : contentLength)) {
                file = toFile;
            }
        }
        return file;
    }
}
