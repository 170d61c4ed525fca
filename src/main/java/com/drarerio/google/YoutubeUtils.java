package com.drarerio.google;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Utility class to get YouTube urls
 */
public class YoutubeUtils {

    //region - Youtube URL Format
    private static final String URL_FORMAT_CODE = "%s";

    /**
     * Both formats take only the video id, which is inserted as is, without URL encoding.
     */
    private static final String ACTUAL_URL_FORMAT = "https://www.youtube.com/watch?v=" + URL_FORMAT_CODE;
    private static final String ACTUAL_EMBED_URL_FORMAT = "https://www.youtube.com/v/" + URL_FORMAT_CODE;

    /**
     * The first placeholder is the video id; the second is the thumbnail file name.
     */
    private static final String THUMBNAIL_URL_FORMAT = "https://img.youtube.com/vi/" + URL_FORMAT_CODE + "/" + URL_FORMAT_CODE;
    //region - Thumbnail Files
    private static final String THUMBNAIL_FILE_LOW_QUALITY = "default.jpg";
    private static final String THUMBNAIL_FILE_MAX_RESOLUTION = "maxresdefault.jpg";
    private static final String THUMBNAIL_FILE_STANDARD_DEFINITION = "sddefault.jpg";
    private static final String THUMBNAIL_FILE_HIGH_QUALITY = "hqdefault.jpg";
    private static final String THUMBNAIL_FILE_MEDIUM_QUALITY = "mqdefault.jpg";
    //endregion
    //endregion

    /**
     * Get YouTube video page URL
     *
     * @param videoId YouTube video Id
     * @return Video page url
     */
    @NonNull
    public static String getActualUrl(@NonNull String videoId) {
        return String.format(ACTUAL_URL_FORMAT, videoId);
    }

    /**
     * Get YouTube embeddable video page URL
     *
     * @param videoId YouTube video Id
     * @return Embed url
     */
    @NonNull
    public static String getActualEmbedUrl(@NonNull String videoId) {
        return String.format(ACTUAL_EMBED_URL_FORMAT, videoId);
    }

    /**
     * Get video thumbnail url depending on the current device size.
     *
     * @param context     Context object
     * @param youtubeLink YouTube video Id
     * @return Url to YouTube thumbnail
     */
    @NonNull
    public static String getThumbnailUrl(@NonNull Context context, @NonNull String youtubeLink) {
        // Uses the screen width in pixels for the current orientation.
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return getThumbnailUrl(youtubeLink, displayMetrics.widthPixels);
    }

    /**
     * Get video thumbnail url with the given image width in pixel.
     *
     * @param youtubeLink YouTube video Id
     * @param width       Image pixel width
     * @return Url to YouTube thumbnail
     */
    @NonNull
    public static String getThumbnailUrl(@NonNull String youtubeLink, int width) {
        final String thumbnailFile;
        // 1920 * 9 / 16 = 1080, so widths of 1080 and above get maxresdefault. The remaining bands
        // are 541–1079 sd, 361–540 hq, 161–360 mq, and 160 or less default.
        if (width >= 1920 * 9 / 16) {
            thumbnailFile = THUMBNAIL_FILE_MAX_RESOLUTION;
        } else if (width > 540) {
            thumbnailFile = THUMBNAIL_FILE_STANDARD_DEFINITION;
        } else if (width > 360) {
            thumbnailFile = THUMBNAIL_FILE_HIGH_QUALITY;
        } else if (width > 160) {
            thumbnailFile = THUMBNAIL_FILE_MEDIUM_QUALITY;
        } else {
            thumbnailFile = THUMBNAIL_FILE_LOW_QUALITY;
        }
        return String.format(THUMBNAIL_URL_FORMAT, youtubeLink, thumbnailFile);
    }

    /**
     * Get YouTube video Id from YouTube page URL
     *
     * @param youtubeLink YouTube link
     * @return YouTube video Id
     */
    @Nullable
    public static String getIdFromYoutubeLink(@NonNull String youtubeLink) {
        final Uri uri = Uri.parse(youtubeLink);
        if (uri.getAuthority() != null && uri.getAuthority().equalsIgnoreCase("www.youtube.com")
                && (uri.getPath() != null && uri.getPath().equalsIgnoreCase("/watch"))) {
            // Null when the link has no v parameter.
            return uri.getQueryParameter("v");
        }
        return null;
    }
}
