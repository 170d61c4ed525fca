/*
 * Forwards power-connection and battery-low/okay broadcasts to the resumed Activity, if that
 * Activity implements ActivityBatteryCallbacks. One filter and one receiver are built once and
 * shared across all activities. onActivityResumed points the receiver at the activity and
 * registers it on that activity's context, and onActivityPaused clears the target and unregisters
 * it, so delivery happens only between resume and pause. The receiver holds the activity weakly,
 * so a broadcast that arrives after the activity is collected is dropped.
 */
package com.drarerio.android.app.lifecycle.battery;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * <p>Handles monitoring battery conditions while an Activity is in the foreground.</p>
 * <p>To use this functionality, create an instance of this in an app's Application class,
 * and register it with Application.registerActivityLifecycleCallbacks(). Then have
 * Activities implement ActivityBatteryCallbacks.</p>
 */
public class BatteryHandler implements Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = "BatteryHandler";

    /**
     * Holds the same four actions that onReceive rechecks; an action added here is still ignored
     * unless onReceive also accepts it.
     */
    private final IntentFilter mBatteryIntentFilter;
    private final BatteryMonitorReceiver mBatteryMonitorReceiver;

    public BatteryHandler() {
        mBatteryIntentFilter = new IntentFilter();
        mBatteryIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        mBatteryIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        mBatteryIntentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        mBatteryIntentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        mBatteryMonitorReceiver = new BatteryMonitorReceiver();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Do nothing
    }

    @Override
    public void onActivityStarted(@NonNull final Activity activity) {
        // Do nothing
    }

    @Override
    public void onActivityResumed(@NonNull final Activity activity) {
        // Activities that do not implement the interface never get the receiver registered, and
        // onActivityPaused applies the same check before unregistering.
        if (activity instanceof ActivityBatteryCallbacks) {
            mBatteryMonitorReceiver.setCallback((ActivityBatteryCallbacks) activity);
            activity.registerReceiver(mBatteryMonitorReceiver, mBatteryIntentFilter);
        }
    }

    @Override
    public void onActivityPaused(@NonNull final Activity activity) {
        if (activity instanceof ActivityBatteryCallbacks) {
            // Clearing the callback first means that even if unregistering fails below, the
            // receiver no longer reaches this activity.
            mBatteryMonitorReceiver.setCallback(null);
            try {
                activity.unregisterReceiver(mBatteryMonitorReceiver);
            } catch (final IllegalStateException e) {
                Log.w(LOG_TAG, "Unregister failed.", e);
            }
        }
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

    private static class BatteryMonitorReceiver extends BroadcastReceiver {
        /**
         * Null while no activity is resumed; otherwise a weak reference, so the receiver does not
         * keep the activity alive.
         */
        private WeakReference<ActivityBatteryCallbacks> callbackReference;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The action is checked again so that only the four filter actions ever reach the
            // callback.
            if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()) ||
                    Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction()) ||
                    Intent.ACTION_BATTERY_LOW.equals(intent.getAction()) ||
                    Intent.ACTION_BATTERY_OKAY.equals(intent.getAction())) {
                // A null reference and a referent that has been collected both lead to no
                // callback.
                final ActivityBatteryCallbacks callback = callbackReference != null ? callbackReference.get() : null;
                if (callback != null) {
                    callback.onValidateBatteryStatus(intent);
                }
            }
        }

        /**
         * Passing null drops the reference entirely rather than wrapping null, and onReceive
         * treats that the same as a collected referent.
         */
        public void setCallback(@Nullable final ActivityBatteryCallbacks callback) {
            if (callback != null) {
                callbackReference = new WeakReference<>(callback);
            } else {
                callbackReference = null;
            }
        }
    }
}
