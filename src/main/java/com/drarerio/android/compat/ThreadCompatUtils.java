package com.drarerio.android.compat;

import android.os.Looper;

/**
 * Compatibility class for threads
 */
public final class ThreadCompatUtils {

    private ThreadCompatUtils() {
    }

    /**
     * @return True when called on the main (UI) thread.
     */
    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
