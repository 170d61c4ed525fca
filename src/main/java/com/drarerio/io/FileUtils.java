package com.drarerio.io;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.CancellationSignal;

import com.drarerio.android.compat.CharsetCompat;
import com.drarerio.android.text.StringUtils;
import com.drarerio.android.util.DownloadProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for file IO operators.
 */
public final class FileUtils {

    private static final String LOG_TAG = "FileUtils";

    /**
     * The extension is the text after the last dot and may contain no colon or space; slashes are
     * not excluded. The greedy .* makes "a.tar.gz" give "gz".
     */
    private static final String REGEX_FILE_EXTENSION = ".*\\.([^: ]+)$";

    private FileUtils() {
    }

    /**
     * Copy the contents of a file into a new file
     *
     * @param src  Source file
     * @param dest Destination file
     * @return True on success, false on failure
     */
    @SuppressWarnings("UnusedReturnValue")
    public static boolean copyTo(@NonNull File src, @NonNull File dest) {
        return copyTo(src, dest, null);
    }

    /**
     * Copy the contents of a file into a new file
     *
     * @param src                Source file
     * @param dest               Destination file
     * @param cancellationSignal Cancellation signal
     * @return True on success, false on failure
     */
    @SuppressWarnings("UnusedReturnValue")
    public static boolean copyTo(@NonNull File src, @NonNull File dest, @Nullable CancellationSignal cancellationSignal) {
        // Any exception, including cancellation, is logged and turned into a false return.
        InputStream in = null;
        boolean success = false;
        try {
            //noinspection IOResourceOpenedButNotSafelyClosed
            in = new FileInputStream(src);
            // writeFile closes only its output stream, so the input stream is closed here.
            success = writeFile(in, dest, cancellationSignal);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Could not copy file.", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Could not close input stream.", e);
                }
            }
        }
        return success;
    }

    /**
     * Write from an input stream into a new file
     *
     * @param inputStream Input stream object
     * @param dest        Destination file
     * @return True on success, false on failure
     */
    @SuppressWarnings("UnusedReturnValue")
    public static boolean writeFile(@NonNull InputStream inputStream, @NonNull File dest) {
        return writeFile(inputStream, dest, null, 0);
    }

    /**
     * Write from an input stream into a new file
     *
     * @param inputStream        Input stream object
     * @param dest               Destination file
     * @param cancellationSignal Cancellation signal
     * @return True on success, false on failure
     */
    @SuppressWarnings("UnusedReturnValue")
    public static boolean writeFile(@NonNull InputStream inputStream, @NonNull File dest, @Nullable CancellationSignal cancellationSignal) {
        return writeFile(inputStream, dest, null, 0, cancellationSignal);
    }

    /**
     * Write from an input stream into a new file
     *
     * @param inputStream      Input stream object
     * @param dest             Destination file
     * @param progressListener {@link DownloadProgressListener} object for reporting progress
     * @param totalSize        Number of bytes from the input stream
     * @return True on success, false on failure
     */
    @SuppressWarnings("UnusedReturnValue")
    public static boolean writeFile(@NonNull InputStream inputStream, @NonNull File dest, @Nullable DownloadProgressListener progressListener, int totalSize) {
        return writeFile(inputStream, dest, progressListener, totalSize, null);
    }

    /**
     * Write from an input stream into a new file
     *
     * @param inputStream        Input stream object
     * @param dest               Destination file
     * @param progressListener   {@link DownloadProgressListener} object for reporting progress
     * @param totalSize          Number of bytes from the input stream
     * @param cancellationSignal Cancellation signal
     * @return True on success, false on failure
     */
    @SuppressWarnings("UnusedReturnValue")
    public static boolean writeFile(@NonNull InputStream inputStream, @NonNull File dest, @Nullable DownloadProgressListener progressListener,
                                    int totalSize, @Nullable CancellationSignal cancellationSignal) {
        OutputStream output = null;
        boolean success = false;
        try {
            //noinspection IOResourceOpenedButNotSafelyClosed
            output = new FileOutputStream(dest);
            final byte[] buffer = new byte[8 * 1024];
            int read;
            // Total bytes written, held in a long so large streams do not overflow it.
            long count = 0;
            // Stops at end of stream (-1) and also on a zero-length read.
            while ((read = inputStream.read(buffer)) > 0) {
                if (cancellationSignal != null) {
                    // Checked after a chunk is read but before it is written. A cancelled write
                    // throws OperationCanceledException into the catch below, returns false and
                    // leaves the partly written dest in place.
                    cancellationSignal.throwIfCanceled();
                }
                output.write(buffer, 0, read);
                count += read;
                if (progressListener != null) {
                    // Capped at totalSize - 1, so the listener sees the full total only after the
                    // stream is closed. For example, totalSize 1000 reports 999 after the last
                    // chunk. With totalSize 0 this passes -1.
                    progressListener.progress(Math.min(count, totalSize - 1), totalSize);
                }
            }
            success = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Could not write file.", e);
            if (progressListener != null) {
                // failed is called once, and the final progress call below is skipped because
                // success stays false.
                progressListener.failed(e);
            }
        } finally {
            if (output != null) {
                try {
                    // Flush and close are attempted separately, so a flush error does not prevent
                    // closing.
                    output.flush();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Could not flush output stream.", e);
                }
                try {
                    output.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Could not close output stream.", e);
                }
            }
        }
        // Reported only after the output is closed, and only on success.
        if (success && progressListener != null) {
            progressListener.progress(totalSize, totalSize);
        }
        return success;
    }

    /**
     * Write to a file
     *
     * @param content Content
     * @param dest    Destination file
     * @return True on success, false on failure
     */
    @SuppressWarnings("UnusedReturnValue")
    public static boolean writeFile(@NonNull String content, @NonNull File dest) {
        final File parent;
        // Missing parent directories are created first. If that fails, the method returns false
        // without touching dest.
        if ((parent = dest.getParentFile()) != null) {
            if (!parent.exists() && !parent.mkdirs()) {
                return false;
            }
        }

        OutputStreamWriter osw = null;
        FileOutputStream fos = null;
        boolean success = false;
        try {
            fos = new FileOutputStream(dest);
            // Content is written as UTF-8 whatever the platform default charset.
            osw = new OutputStreamWriter(fos, CharsetCompat.UTF_8);
            osw.write(content);
            osw.flush();
            success = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Could not write file.", e);
        } finally {
            if (osw != null) {
                try {
                    // Closing the writer also closes fos; the separate close below covers the case
                    // where the writer was never created.
                    osw.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Could not close output stream writer.", e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Could not close file output stream.", e);
                }
            }
        }
        return success;
    }

    /**
     * Read string from a file
     *
     * @param file File to read from
     * @return File content
     */
    @Nullable
    public static String readString(@NonNull File file) {
        String content = null;
        // A missing file returns null, the same as a read error.
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                content = StringUtils.readString(fis);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Could not read file.", e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "Could not close file input stream.", e);
                    }
                }
            }
        }
        return content;
    }

    /**
     * Reads the whole file into memory. Returns null when the file is missing or a read fails.
     */
    @Nullable
    public static byte[] readFileToByteArray(@NonNull File file) {
        byte[] bytes = null;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                bytes = StringUtils.readByteArray(fis);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Could not read file.", e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "Could not close file input stream.", e);
                    }
                }
            }
        }
        return bytes;
    }

    /**
     * Recursively deletes all files/folders in and including the given folder.
     *
     * @param fileOrDirectory File or folder
     */
    public static void deleteRecursive(@NonNull File fileOrDirectory) {
        // Delete results are ignored; the caller gets no signal when an entry cannot be removed.
        if (!fileOrDirectory.exists()) {
            return;
        }
        if (fileOrDirectory.isDirectory()) {
            // list() returns null on an I/O error. In that case only the final delete is tried,
            // and File.delete fails on a non-empty directory.
            final String[] files = fileOrDirectory.list();
            if (files != null) {
                for (String file : files) {
                    final File child = new File(fileOrDirectory, file);
                    if (child.isDirectory()) {
                        // Subdirectories are emptied first, because File.delete removes only empty
                        // directories.
                        deleteRecursive(child);
                    } else {
                        //noinspection ResultOfMethodCallIgnored
                        child.delete();
                    }
                }
            }
        }
        //noinspection ResultOfMethodCallIgnored
        fileOrDirectory.delete();
    }

    /**
     * Get the file extension of the given file name
     *
     * @param file File
     * @return File extension or empty string
     */
    @NonNull
    public static String getFileExtension(@NonNull String file) {
        String extension = "";
        Pattern p = Pattern.compile(REGEX_FILE_EXTENSION);
        Matcher m = p.matcher(file);
        // matches() requires the whole name to fit the pattern, so "README" or "file." gives "".
        if (m.matches() && m.groupCount() >= 1) {
            extension = m.group(1);
        }
        return extension == null ? "" : extension;
    }

    /**
     * Check if the file has file extension
     *
     * @param file File name
     * @return True if the file has file extension, false otherwise.
     */
    public static boolean hasFileExtension(@NonNull String file) {
        // Uses the same pattern, so it is true exactly when getFileExtension returns a non-empty
        // string.
        return Pattern.matches(REGEX_FILE_EXTENSION, file);
    }

    /**
     * Append the given text to the end of file name and before file extension
     *
     * @param file File name with file extension.
     * @param with Text to append
     * @return File name with appendix
     */
    @NonNull
    public static String appendFileName(@NonNull String file, @NonNull String with) {
        // Splits at the last dot: "report.pdf" with "v2" gives "report v2.pdf", and a leading-dot
        // name like ".hidden" gives " v2.hidden".
        int pos = file.lastIndexOf('.');
        if (pos >= 0) {
            return file.substring(0, pos) + " " + with + file.substring(pos);
        } else {
            return file + " " + with;
        }
    }
}
