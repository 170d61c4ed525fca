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
 * Utility class for launching map activity.
 */
public class GeoQuery {

    //region - Variable
    private double latitude, longitude;
    private String search, label;
    /**
     * Cached result of createIntent; every setter resets it to null so the next call rebuilds it
     * from the current fields.
     */
    private Intent intent;
    //endregion

    public GeoQuery() {
        latitude = 0d;
        longitude = 0d;

        search = null;
        label = null;
        intent = null;
    }

    /**
     * @param latitude  Latitude
     * @param longitude Longitude
     * @return Itself
     */
    public GeoQuery location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;

        this.intent = null;
        return this;
    }

    /**
     * @param query Query text
     * @return Itself
     */
    public GeoQuery search(@NonNull String query) {
        // Setting a search drops any label, since createIntent uses only one of the two. Calling
        // trim on a null query throws NullPointerException.
        this.search = query.trim();

        this.label = null;
        this.intent = null;
        return this;
    }

    /**
     * @param text Label text
     * @return Itself
     */
    public GeoQuery label(@NonNull String text) {
        // Setting a label drops any search; the label is shown together with the coordinates from
        // location().
        this.label = text.trim();

        this.search = null;
        this.intent = null;
        return this;
    }

    /**
     * @return {@link Intent} object made out of variables.
     */
    @NonNull
    public Intent createIntent() {
        if (intent == null) {
            Uri uri;
            // Label takes precedence: the path stays 0,0 and the coordinates move into q. For
            // example, 43.65, -79.38 with "Home" gives q=43.650000,-79.380000(Home).
            if (label != null) {
                uri = generateUri(0d, 0d, String.format(Locale.ENGLISH, "%f,%f(%s)", latitude, longitude, label));
            } else if (search != null) {
                // The path holds the location() coordinates, or 0,0 if they were never set, and q
                // carries the search text.
                uri = generateUri(latitude, longitude, search);
            } else {
                // location() alone is not enough; a label or a search must also be set.
                throw new IllegalArgumentException("Please provide label or search query.");
            }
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
    @NonNull
    private static Uri generateUri(double latitude, double longitude, String query) {
        // Locale.ENGLISH keeps a dot as the decimal separator, so the comma between latitude and
        // longitude stays unambiguous. %f always prints six decimals.
        final Uri.Builder uriBuilder = new Uri.Builder().scheme("geo")
                                                        .appendPath(String.format(Locale.ENGLISH, "%f,%f", latitude, longitude));
        if (query != null) {
            uriBuilder.appendQueryParameter("q", query);
        }
        return uriBuilder.build();
    }
    //endregion
}
