package com.drarerio.android.compat.view;

import android.view.MotionEvent;

public final class MotionEventCompatUtils {

    private MotionEventCompatUtils() {
    }

    /**
     * Wrapper around {@code MotionEvent.actionToString()} to provide backwards compatibility
     */
    public static String actionToString(int action) {
        // Returns the platform's text name for the action, for use in logs.
        return MotionEvent.actionToString(action);
    }
}
