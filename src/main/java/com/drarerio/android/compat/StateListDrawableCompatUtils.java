/*
 * Reads the state count, the state sets and the per-state drawables of a StateListDrawable. It
 * uses the public API from Q onward and, on older releases, reflection on methods with the same
 * names. Any reflection failure is swallowed, so callers get a fallback instead of an exception: 0
 * for the count, an empty array for a state set, and null for a drawable.
 */
package com.drarerio.android.compat;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarerio.util.NullSafety;

/**
 * Compatibility class for several functions under android.graphics.drawable.StateListDrawable.
 */
public final class StateListDrawableCompatUtils {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = "StateListDrawableCompat";

    private StateListDrawableCompatUtils() {
    }

    /**
     * Returns the number of states contained in this StateListDrawable.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    public static int getStateCount(final StateListDrawable drawable) {
        // Stays 0 if reflection throws.
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result = drawable.getStateCount();
        } else {
            try {
                result = NullSafety.of((Integer)StateListDrawable.class.getDeclaredMethod("getStateCount").invoke(drawable), 0);
            } catch (final Exception e) {
                // Consume silently
            }
        }
        return result;
    }

    /**
     * Return the set of states at an index.
     */
    @NonNull
    @TargetApi(Build.VERSION_CODES.Q)
    public static int[] getStateSet(final StateListDrawable drawable, final int index) {
        int[] result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result = drawable.getStateSet(index);
        } else {
            try {
                // The index is passed through unchecked; on this path, an exception raised for a
                // bad index is wrapped by invoke and swallowed by the catch below.
                result = (int[])StateListDrawable.class.getDeclaredMethod("getStateSet", int.class).invoke(drawable, index);
            } catch (final Exception e) {
                // Consume silently
            }
        }
        // Never returns null, in line with @NonNull: a failed lookup becomes a zero-length array.
        return result != null ? result : new int[0];
    }

    /**
     * Return the drawable at an index.
     */
    @Nullable
    @TargetApi(Build.VERSION_CODES.Q)
    public static Drawable getStateDrawable(final StateListDrawable drawable, final int index) {
        // Stays null on any failure, so callers must handle a missing drawable, as the @Nullable
        // annotation states.
        Drawable result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result = drawable.getStateDrawable(index);
        } else {
            try {
                result = (Drawable)StateListDrawable.class.getDeclaredMethod("getStateDrawable", int.class).invoke(drawable, index);
            } catch (final Exception e) {
                // Consume silently
            }
        }
        return result;
    }

}
