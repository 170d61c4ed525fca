/*
 * Keeps one persisted, process-wide flag for whether a network is up, and lets callers register
 * their own connectivity callbacks. The first isAvailable call registers a single
 * NetworkStateCallback. That callback reports the current state at once, then writes each later
 * change into the private preferences file that isAvailable reads. SimpleNetworkCallback turns the
 * platform's per-network onAvailable and onLost events into one boolean. Registration uses the
 * default-network API from API 24 on and a plain network request before that.
 */
package com.drarerio.net.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresPermission;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public final class NetworkAvailability {

    private static final String LOG_TAG = "Connectivity";
    private static final String PREFERENCE_NAME = "Network-Connectivity";
    private static final String KEY_IS_NETWORK_AVAILABLE = "isNetworkAvailable";

    /**
     * Set once by ensureSetup and never cleared, so only one state callback is registered per
     * process.
     */
    private static ConnectivityManager.NetworkCallback persistentNetworkCallback;

    private NetworkAvailability() {
    }

    public static boolean isAvailable(Context context) {
        ensureSetup(context);
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Reads false only while nothing has been written. On the first call, ensureSetup has
        // already pushed the current state through the callback.
        return sp.getBoolean(KEY_IS_NETWORK_AVAILABLE, false);
    }

    private static void setAvailable(Context context, boolean yes) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // isAvailable already sees this value.
        sp.edit().putBoolean(KEY_IS_NETWORK_AVAILABLE, yes).apply();
    }

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    @SuppressLint({"NewApi"})
    public static void registerNetworkCallback(ConnectivityManager connMgr, ConnectivityManager.NetworkCallback callback) {
        // From API 24 the callback follows only the system default network. Before that, a default
        // request can match several networks at once, so SimpleNetworkCallback keeps count of them
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connMgr.registerDefaultNetworkCallback(callback);
        } else {
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();
            connMgr.registerNetworkCallback(networkRequest, callback);
        }
    }

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static void registerNetworkCallback(Context context, ConnectivityManager.NetworkCallback callback) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the network is assumed available and nothing is
        // registered, so no later change is ever reported.
        if (connMgr == null) {
            Log.w(LOG_TAG, "Cannot get " + ConnectivityManager.class.getSimpleName());
            if (callback instanceof SimpleNetworkCallback) {
                ((SimpleNetworkCallback) callback).onNetworkAvailable(true);
            }
            return;
        }
        // The current state is pushed before registering, so the callback has a value even if no
        // event arrives. From API 23 any active network counts; before that, the active network
        // must be connected or connecting.
        if (callback instanceof SimpleNetworkCallback) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connMgr.getActiveNetwork();
                ((SimpleNetworkCallback) callback).onNetworkAvailable(network != null);
            } else {
                NetworkInfo info = connMgr.getActiveNetworkInfo();
                ((SimpleNetworkCallback) callback).onNetworkAvailable(info != null && info.isConnectedOrConnecting());
            }
        }
        NetworkAvailability.registerNetworkCallback(connMgr, callback);
    }

    private static synchronized void ensureSetup(Context context) {
        if (persistentNetworkCallback == null) {
            // The field is assigned before registering and the method is synchronized, so
            // concurrent first calls register only one callback.
            persistentNetworkCallback = new NetworkStateCallback(context);
            registerNetworkCallback(context, persistentNetworkCallback);
        }
    }

    public abstract static class SimpleNetworkCallback extends ConnectivityManager.NetworkCallback {

        // Before API 24 the callback hears about every matching network, so the ones still up
        // are tracked here.
        private final Set<Network> availableNetworks = new HashSet<>();

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                synchronized (availableNetworks) {
                    availableNetworks.add(network);
                }
            }
            onNetworkAvailable(true);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            // Below API 24, losing one network still reports true while another tracked network is
            // up. From API 24, losing the default network reports false.
            boolean stillAvailable = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                synchronized (availableNetworks) {
                    availableNetworks.remove(network);
                    stillAvailable = !availableNetworks.isEmpty();
                }
            }
            onNetworkAvailable(stillAvailable);
        }

        /**
         * @param yes {@code true} when network is available
         */
        public abstract void onNetworkAvailable(boolean yes);
    }

    private static class NetworkStateCallback extends SimpleNetworkCallback {

        private final WeakReference<Context> contextReference;

        NetworkStateCallback(Context context) {
            // Only a weak reference to the application context is held by this long-lived static
            // callback; once that context is collected, updates are silently dropped.
            this.contextReference = new WeakReference<>(context.getApplicationContext());
        }

        @Override
        public void onNetworkAvailable(boolean yes) {
            setAvailable(yes);
        }

        private void setAvailable(boolean yes) {
            Context context = contextReference.get();
            if (context != null) {
                NetworkAvailability.setAvailable(context, yes);
            }
        }
    }
}
