package com.drarerio.android.app.lifecycle.foreground;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * Used in conjunction with ForegroundBackgroundHandler to be notified when an app transitions
 * to the foreground or the background.
 */
@Deprecated
public interface ApplicationForegroundBackgroundCallbacks {
    /**
     * The activity is the one whose resume brought the app to the foreground.
     */
    void onForeground(@NonNull Activity activity);

    void inBackground();
}
