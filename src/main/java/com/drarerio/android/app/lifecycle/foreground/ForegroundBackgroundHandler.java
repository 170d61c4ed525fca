package com.drarerio.android.app.lifecycle.foreground;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

/**
 * <p>Handles tracking an application's life cycle, allowing for such service as listening for
 * it to foreground and background transitions.</p>
 * <p>Comparable to {@link com.drarerio.android.app.lifecycle.ApplicationLifecycleHandler},
 * but only provides functionality for foreground and background transitions.</p>
 * <p>To use this functionality, create an instance of this class in an app's Application class
 * with a ApplicationForegroundBackgroundCallbacks instance as a listener. Then have an
 * Activity implement ActivityForegroundBackgroundCallbacks to be individually notified when the App
 * transitions to the foreground. Lastly, call registerApplication(), passing in the Application
 * instance.</p>
 */
@Deprecated
public class ForegroundBackgroundHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private static final String TAG = "Foreground-Background";

    /**
     * Static, so every instance shares it. It starts true so the first resume reports foreground.
     */
    private static boolean isInBackground = true;

    private final ApplicationForegroundBackgroundCallbacks mListener;

    public ForegroundBackgroundHandler() {
        this(null);
    }

    public ForegroundBackgroundHandler(final ApplicationForegroundBackgroundCallbacks listener) {
        mListener = listener;
    }

    /**
     * Both registrations are needed: activity callbacks detect foreground, and component callbacks
     * deliver onTrimMemory for background.
     */
    public void registerApplication(@NonNull final Application application) {
        application.registerActivityLifecycleCallbacks(this);
        application.registerComponentCallbacks(this);
    }

    @Override
    public void onActivityCreated(@NonNull final Activity activity, Bundle savedInstanceState) {
        // Do nothing
    }

    @Override
    public void onActivityStarted(@NonNull final Activity activity) {
        // Do nothing
    }

    @Override
    public void onActivityResumed(@NonNull final Activity activity) {
        // Only the first resume after background fires callbacks. Resumes while already in
        // foreground do nothing.
        if (isInBackground) {
            Log.d(TAG, "app went to foreground");
            isInBackground = false;

            // Fire general callback
            if (mListener != null) {
                mListener.onForeground(activity);
            }

            // Fire Activity specific callback
            if (activity instanceof ActivityForegroundBackgroundCallbacks) {
                ((ActivityForegroundBackgroundCallbacks)activity).onForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(@NonNull final Activity activity) {
        // Do nothing
    }

    @Override
    public void onActivityStopped(@NonNull final Activity activity) {
        // Do nothing
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull final Activity activity, @NonNull final Bundle outState) {
        // Do nothing
    }

    @Override
    public void onActivityDestroyed(@NonNull final Activity activity) {
        // Do nothing
    }

    @Override
    public void onTrimMemory(final int level) {
        // Only TRIM_MEMORY_UI_HIDDEN marks background; other trim levels are ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            if (mListener != null) {
                // Listener runs before the flag is set, so the state still reads foreground during
                // inBackground.
                mListener.inBackground();
            }
            isInBackground = true;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull final Configuration newConfig) {
        // Do nothing
    }

    @Override
    public void onLowMemory() {
        // Do nothing
    }
}
