package com.drarerio.android.compat;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Compatibility class for android.graphics.drawable.Drawable
 */
public final class DrawableCompatUtils {

    private DrawableCompatUtils() {
    }

    /**
     * Tints the drawable with a single color in the given Porter-Duff mode.
     */
    public static void setColorFilter(final Drawable drawable, final int color, final PorterDuff.Mode mode) {
        drawable.setColorFilter(new PorterDuffColorFilter(color, mode));
    }

    /**
     * Wraps the drawable so DrawableCompat can tint it. It is mutated first, so the tint does not
     * reach other drawables sharing its constant state.
     */
    public static Drawable wrap(final Drawable drawable) {
        return DrawableCompat.wrap(drawable.mutate());
    }

    /**
     * A BitmapDrawable is returned as it is; any other drawable is drawn at its intrinsic size into
     * a new bitmap.
     */
    public static BitmapDrawable convertToBitmapDrawable(final Resources resources, final Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return (BitmapDrawable) drawable;
        }

        // Drawables without an intrinsic size, such as a color, get one pixel.
        final int width = Math.max(drawable.getIntrinsicWidth(), 1);
        final int height = Math.max(drawable.getIntrinsicHeight(), 1);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapDrawable(resources, bitmap);
    }
}
