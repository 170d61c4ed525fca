/*
 * Forwards a change notification to a ContentObservable's observers, passing the self-change flag
 * and an optional Uri straight through with no platform check; the class cannot be instantiated.
 */
package com.drarerio.android.compat.database;

import android.database.ContentObservable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ContentProviderCompatUtils {

    private ContentProviderCompatUtils() {
    }

    /**
     * Wrapper around {@code ContentObservable.dispatchChange(boolean selfChange, @Nullable Uri uri)} to provide backwards compatibility
     */
    @SuppressWarnings("JavadocReference")
    public static void dispatchChange(@NonNull ContentObservable contentObservable, boolean selfChange, @Nullable Uri uri) {
        contentObservable.dispatchChange(selfChange, uri);
    }
}
