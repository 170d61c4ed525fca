package com.drarerio.net.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarerio.io.FileUtils;
import com.drarerio.util.ArrayUtils;
import com.drarerio.util.NullSafety;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * This provides utility methods to get MIME type, file extension, etc from a given {@link String}, {@link File} or
 * {@link Uri}.
 *
 */
public final class MimeTypeUtils {

    private static final String LOG_TAG = "MimeTypeUtils";

    /**
     * @param extension
     *            Such as "jpg", "png", "gif", etc.
     * @return This will lower case the file extension and delegate to
     *         {@link MimeTypeMap#getMimeTypeFromExtension(String)}
     */
    @Nullable
    public static String getMimeTypeFromExtension(String extension) {
        // Lower-cases with a fixed locale so "JPG" maps like "jpg" whatever the device language.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
    }

    @Nullable
    public static String getExtensionFromMimeType(String mimeType) {
        // MimeTypeMap may give null or an empty string. In that case the first extension of the
        // first matching MediaFileMeta is used, and null is returned if neither source has one.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (extension == null || extension.length() == 0) {
            List<MediaFileMeta> metaList = MediaFileMeta.getMediaFileMetasByMimeType(mimeType);
            if (metaList != null) {
                MediaFileMeta meta = ArrayUtils.firstOrNull(metaList);
                if (meta != null) {
                    extension = ArrayUtils.firstOrNull(meta.getExtensions());
                }
            }
        }
        return extension;
    }

    @NonNull
    public static String getDescriptionFromMimeType(String mimeType) {
        // Falls back to the MIME type itself when no MediaFileMeta matches or the match has no
        // description.
        List<MediaFileMeta> metaList = MediaFileMeta.getMediaFileMetasByMimeType(mimeType);
        if (metaList != null) {
            MediaFileMeta meta = ArrayUtils.firstOrNull(metaList);
            if (meta != null) {
                return NullSafety.of(meta.getDescription(), mimeType);
            }
        }
        return mimeType;
    }

    @NonNull
    public static String getMediaDescription(Uri uri, Context context) {
        // Tries the description of the MIME type first, then the extension as "<ext> file" (for
        // example "pdf file"), then the last path segment, and finally the literal "File".
        return NullSafety.of(getMimeType(uri, context), MimeTypeUtils::getDescriptionFromMimeType,
                () -> NullSafety.of(getFileExtension(uri, context), (extension) -> extension + " file",
                () -> NullSafety.of(uri.getLastPathSegment(), "File")));
    }

    /**
     * Unlike {@link #getMimeType(File)} or {@link #getMimeType(String)}, this never returns {@code null}.
     *
     * @return When file extension is not available, it is determined to be `application/octet-stream` mime type. Which
     *         means it can be any form of binary data.
     */
    public static String getMimeTypeFromFileName(String fileName) {
        // Unlike getMimeType(String), an unknown or missing extension yields
        // "application/octet-stream" instead of null.
        String mimeType = MimeTypeUtils
                .getMimeTypeFromExtension(FileUtils.getFileExtension(fileName).toLowerCase(Locale.ENGLISH));

        if (mimeType == null || mimeType.isEmpty()) {
            return "application/octet-stream";
        }
        return mimeType;
    }

    @Nullable
    public static String getMimeType(File file) {
        return getMimeTypeFromExtension(FileUtils.getFileExtension(file.getName()));
    }

    @Nullable
    public static String getMimeType(String fileName) {
        return getMimeTypeFromExtension(FileUtils.getFileExtension(fileName));
    }

    @Nullable
    private static String guessFileExtensionFromContentUri(Uri uri, Context context) {
        return NullSafety.of(getMimeTypeFormContentUri(uri, context), MimeTypeUtils::getExtensionFromMimeType);
    }

    @Nullable
    private static String getMimeTypeFormContentUri(Uri uri, Context context) {
        // Only content URIs are asked of the ContentResolver. File and other schemes give null
        // here, so callers fall back to the path.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return NullSafety.of(context.getContentResolver(), (ContentResolver resolver) -> resolver.getType(uri));
        }
        return null;
    }

    /**
     * We can't be assured to get file extension from just the URI, hence this method is more reliable.
     * <p/>
     * Method order:
     * <ol>
     * <li>Try to get MIME type, then file extension using {@link #guessFileExtensionFromContentUri(Uri, Context)}</li>
     * <li>Try to get file extension from the URI's last path segment using
     * {@link #getFileExtensionFromLastPathSegment(Uri)}</li>
     * </ol>
     */
    @Nullable
    public static String getFileExtension(Uri uri, Context context) {
        // The type reported by the content provider is preferred over the path, since a content
        // URI's last segment need not carry an extension.
        String extension = guessFileExtensionFromContentUri(uri, context);

        return extension == null ? getFileExtensionFromLastPathSegment(uri) : extension;
    }

    @Nullable
    private static String getFileExtensionFromLastPathSegment(Uri uri) {
        return NullSafety.of(uri.getLastPathSegment(), FileUtils::getFileExtension);
    }

    @Nullable
    public static String getMimeType(Uri uri, Context context) {
        // An empty type from the resolver is treated like null and falls through to guessing from
        // the file name.
        String mimeType = getMimeTypeFormContentUri(uri, context);
        // From content resolver
        if (mimeType != null && mimeType.length() > 0) {
            return mimeType;
        }
        // From File extension
        return NullSafety.of(guessFileName(uri, context), MimeTypeUtils::getMimeTypeFromFileName);
    }

    public static String guessFileName(Uri uri, Context context) {
        String fileName = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor returnCursor;
            // IllegalArgumentException from the query is swallowed so that the last-path-segment
            // fallback below still runs.
            try {
                ContentResolver resolver = context.getContentResolver();
                if (resolver != null) {
                    returnCursor = resolver
                            .query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
                    if (returnCursor != null) {
                        try {
                            if (returnCursor.moveToFirst()) {
                                fileName = getFileNameFromCursor(returnCursor, context, uri);
                            }
                        } finally {
                            // The cursor is closed in finally so it is released even when reading
                            // the name throws.
                            returnCursor.close();
                        }
                    }
                }
            } catch (IllegalArgumentException ex) {
            }
        }

        // Use last path segment as the file name
        if (fileName == null) {
            // This is the fallback when the provider gave no name. A segment without an extension
            // gets one from the resolver's MIME type, so "photo" with "image/png" becomes
            // "photo.png". Null comes back only when the URI has no last segment.
            return NullSafety.of(uri.getLastPathSegment(), (segment) -> {
                String extension = FileUtils.getFileExtension(segment);
                if (extension.isEmpty()) {
                    ContentResolver resolver = context.getContentResolver();
                    if (resolver != null) {
                        return NullSafety.of(resolver.getType(uri), (mimeType) -> {
                            return NullSafety.of(getExtensionFromMimeType(mimeType),
                                    (mimeExtension) -> segment + "." + mimeExtension, () -> segment);
                        });
                    }
                }
                return segment;
            });
        }
        return fileName;
    }

    public static String getFileNameFromCursor(Cursor returnCursor, Context context, Uri uri) {
        // The display name may lack a file extension, so try to add one
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        // The display name column may be missing
        if (nameIndex >= 0) {
            // A display name that already has an extension is kept as is. Otherwise an extension
            // guessed from the content type is appended, or the bare name is returned when none
            // can be guessed.
            return NullSafety.of(returnCursor.getString(nameIndex), (name) -> {
                if (FileUtils.hasFileExtension(name)) {
                    return name;
                }
                return NullSafety.of(
                        guessFileExtensionFromContentUri(uri, context),
                        (extension) -> name + "." + extension,
                        () -> name
                );
            });
        }
        return null;
    }
}
