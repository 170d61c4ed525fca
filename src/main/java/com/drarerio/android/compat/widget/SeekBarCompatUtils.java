/*
 * Returns a SeekBar's thumb drawable by calling getThumb() directly, with no platform check; the
 * class cannot be instantiated.
 */
package com.drarerio.android.compat.widget;

import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

public final class SeekBarCompatUtils {

    private SeekBarCompatUtils() {
    }

    /**
     * Wrapper around {@code SeekBar.getThumb()} to provide backwards compatibility
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    public static Drawable getSeekBarThumbDrawable(@NonNull SeekBar seekBar) {
        return seekBar.getThumb();
    }
}
