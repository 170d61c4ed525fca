package com.drarerio.android.app.lifecycle.foreground;

/**
 * Used in conjunction with ForegroundBackgroundHandler to be notified when an app transitions
 * to the foreground.
 */
public interface ActivityForegroundBackgroundCallbacks {
    /**
     * Called on the activity whose resume brought the app to the foreground.
     */
    void onForeground();
}
