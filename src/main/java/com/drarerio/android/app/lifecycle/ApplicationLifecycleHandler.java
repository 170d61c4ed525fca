package com.drarerio.android.app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.drarerio.android.app.lifecycle.foreground.ActivityForegroundBackgroundCallbacks;

/**
 * <p>Handles tracking an application's lifecycle, allowing for such service as listening for
 * it to foreground and background transitions.</p>
 * <p>To use this functionality, create an instance of this class in an app's Application class
 * with a ApplicationLifecycleCallbacks instance as a listener. Also call
 * registerApplication(), passing in the Application instance.</p>
 */
public class ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private static final String TAG = "ApplicationLifecycle";

    /**
     * Static, so every instance shares it. It starts true so the first resumed activity reports
     * foreground.
     */
    private static boolean isInBackground = true;
    /**
     * Set by any activity destroy and cleared by any create. Together with isInBackground it
     * decides onApplicationClosed.
     */
    private static boolean isAnyActivityDestroyed;
    /**
     * Number of activities created and not yet destroyed.
     */
    private static int sLiveActivityCount;

    private final ApplicationLifecycleCallbacks mListener;

    public ApplicationLifecycleHandler() {
        this(null);
    }

    public ApplicationLifecycleHandler(final ApplicationLifecycleCallbacks listener) {
        mListener = listener;
    }

    public void registerApplication(@NonNull final Application application) {
        application.registerActivityLifecycleCallbacks(this);
        application.registerComponentCallbacks(this);
    }

    @Override
    public void onActivityCreated(@NonNull final Activity activity, Bundle savedInstanceState) {
        isAnyActivityDestroyed = false;
        sLiveActivityCount++;
    }

    @Override
    public void onActivityStarted(@NonNull final Activity activity) {
        // Do nothing
    }

    @Override
    public void onActivityResumed(@NonNull final Activity activity) {
        // Only the first resume after going to background fires callbacks. Later resumes while in
        // foreground are ignored.
        if (isInBackground) {
            Log.d(TAG, "app went to foreground");
            isInBackground = false;

            // Fire general callback
            if (mListener != null) {
                mListener.onForeground(activity);
            }

            // Activity specific callback
            if (activity instanceof ActivityForegroundBackgroundCallbacks) {
                ((ActivityForegroundBackgroundCallbacks) activity).onForeground();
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
    public void onActivitySaveInstanceState(@NonNull final Activity activity,
                                            @NonNull final Bundle outState) {
        // Do nothing
    }

    @Override
    public void onActivityDestroyed(@NonNull final Activity activity) {
        isAnyActivityDestroyed = true;
        sLiveActivityCount--;
        checkApplicationClosedConditions();
    }

    @Override
    public void onTrimMemory(final int level) {
        // Only TRIM_MEMORY_UI_HIDDEN counts as going to background; other trim levels leave the
        // state unchanged.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            if (mListener != null) {
                // The listener runs before the flag flips, so during inBackground the state still
                // reads foreground.
                mListener.inBackground();
            }
            isInBackground = true;

            checkApplicationClosedConditions();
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

    /**
     * Nothing here clears the flags, so each destroy while in background fires onApplicationClosed
     * again.
     */
    private void checkApplicationClosedConditions() {
        if (isAnyActivityDestroyed && isInBackground && sLiveActivityCount <= 0) {
            if (mListener != null) {
                mListener.onApplicationClosed();
            }
        }
    }
}
