package com.drarerio.android.compat;

import android.os.ParcelFileDescriptor;

/**
 * Compatibility class for android.os.ParcelFileDescriptor
 */
public final class ParcelFileDescriptorCompatUtils {

    private ParcelFileDescriptorCompatUtils() {
    }

    /**
     * Converts a mode string to file access mode bits.
     *
     * @param mode The mode string, as accepted by {@link ParcelFileDescriptor#parseMode(String)}.
     * @return int the access mode for the file.
     */
    public static int parseMode(final String mode) {
        // Pass-through with no version branch; it behaves exactly like the platform method,
        // including on invalid mode strings.
        return ParcelFileDescriptor.parseMode(mode);
    }
}
