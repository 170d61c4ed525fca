package com.drarerio.android.compat;

import android.graphics.Bitmap;

/**
* Compatibility class for Graphic classes like Bitmap
*/
public final class GraphicCompatUtils {

    private GraphicCompatUtils() {
    }

    /**
     * @return The number of bytes currently allocated for this bitmap
     * @deprecated Use {@link Bitmap#getByteCount()} directly
     */
    @Deprecated
    public static int getByteCount(final Bitmap bitmap) {
        // Pass-through with no version branch; gives the same result as calling Bitmap directly.
        return bitmap.getByteCount();
    }

}
