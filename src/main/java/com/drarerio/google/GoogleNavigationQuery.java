package com.drarerio.google;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarerio.android.app.IntentUtils;
import com.drarerio.android.util.OnDoneListener;

import java.util.Locale;

/**
 * Utility class to create Google navigation query.
 */
public class GoogleNavigationQuery {

    /**
     * Destination fields are fixed at creation. Only mode and avoidance change later, and their
     * setters reset the cached intent.
     */
    private final double latitude, longitude;
    @Nullable
    private final String address;

    private Mode mode;
    private Avoidance avoidance;

    private Intent intent;

    /**
     * Private, so instances come only from byLocation or byAddress, each of which sets exactly one
     * kind of destination.
     */
    private GoogleNavigationQuery(double latitude, double longitude, @Nullable String withAddress) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = withAddress;
    }

    /**
     * @param latitude  Latitude
     * @param longitude Longitude
     * @return Query object
     */
    @NonNull
    public static GoogleNavigationQuery byLocation(double latitude, double longitude) {
        return new GoogleNavigationQuery(latitude, longitude, null);
    }

    /**
     * @param address Destination address
     * @return Query object
     */
    @NonNull
    public static GoogleNavigationQuery byAddress(@NonNull String address) {
        // The zero coordinates are never used, because createIntent uses a non-null address
        // instead.
        return new GoogleNavigationQuery(0d, 0d, address);
    }

    /**
     * @param mode Direction mode
     * @return Itself
     */
    public GoogleNavigationQuery mode(@Nullable Mode mode) {
        // Null removes the mode parameter from the URI.
        this.mode = mode;

        intent = null;
        return this;
    }

    /**
     * @param avoidance Avoidance option
     * @return Itself
     */
    public GoogleNavigationQuery avoidance(@Nullable Avoidance avoidance) {
        // Only one avoidance value can be held at a time; null removes the avoid parameter.
        this.avoidance = avoidance;

        intent = null;
        return this;
    }

    /**
     * @return {@link Intent} object filled with these options.
     */
    @NonNull
    public Intent createIntent() {
        if (intent == null) {
            final String destination;
            if (address == null) {
                // Locale.ENGLISH keeps a dot as the decimal separator. For example, 43.65, -79.38
                // becomes "43.650000,-79.380000".
                destination = String.format(Locale.ENGLISH, "%f,%f", latitude, longitude);
            } else {
                destination = address;
            }
            final Uri uri = generateUri(destination);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        return intent;
    }

    /**
     * @param context Context object
     * @return True if there is activity that can handle this intent, false otherwise.
     */
    public boolean checkActivities(@NonNull Context context) {
        return IntentUtils.checkActivitiesForIntent(context, createIntent());
    }

    /**
     * Try to launch the activity and do nothing on failure
     *
     * @param context Context object
     */
    public void safeStartActivity(@NonNull Context context) {
        safeStartActivity(context, null);
    }

    /**
     * Try to launch the activity and do nothing on failure
     *
     * @param context  Context object
     * @param listener Additional failure cleanup work
     */
    public void safeStartActivity(@NonNull Context context, @Nullable OnDoneListener<Boolean> listener) {
        IntentUtils.safeOpenActivityForIntent(context, createIntent(), listener);
    }

    //region - Private Methods
    private Uri generateUri(@NonNull String dest) {
        final Uri.Builder uriBuilder = new Uri.Builder().scheme("google.navigation");
        // q is always present; mode and avoid are appended only when set and are omitted
        // otherwise.
        uriBuilder.appendQueryParameter("q", dest);
        if (mode != null) {
            uriBuilder.appendQueryParameter("mode", mode.value);
        }
        if (avoidance != null) {
            uriBuilder.appendQueryParameter("avoid", avoidance.value);
        }
        return uriBuilder.build();
    }
    //endregion

    //region - Mode
    @SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
    public enum Mode {
        // Do not support transit mode
        Driving("d"),
        Bicycling("b"),
        TwoWheeler("l"),
        Walking("w");

        // Single-letter code sent as the mode query value.
        @NonNull
        private final String value;

        Mode(@NonNull String value) {
            this.value = value;
        }
    }
    //endregion

    //region - Avoidance
    @SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
    public enum Avoidance {
        // Codes sent as the avoid query value; a query carries only one of them.
        Tolls("t"),
        Highways("h"),
        Ferries("f");

        @NonNull
        private final String value;

        Avoidance(@NonNull String value) {
            this.value = value;
        }
    }
    //endregion
}
