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
 * Utility class to create a query for the Waze navigation app.
 */
public class WazeQuery {

    /**
     * Boxed so that null means not set; unset fields are left out of the URI.
     */
    private Double latitude, longitude;
    private String searchTerm;
    private Boolean navigate;

    private Intent intent;

    public WazeQuery() {
        latitude = null;
        longitude = null;

        searchTerm = null;
        navigate = null;

        intent = null;
    }

    /**
     * @param latitude  Latitude
     * @param longitude Longitude
     * @return Itself
     */
    public WazeQuery location(@Nullable Double latitude, @Nullable Double longitude) {
        // Both coordinates must be non-null for ll to be sent; a single null drops the pair.
        this.latitude = latitude;
        this.longitude = longitude;

        intent = null;
        return this;
    }

    /**
     * @param searchTerm Search term
     * @return Itself
     */
    public WazeQuery searchTeam(@Nullable String searchTerm) {
        // Trimmed; null clears the q parameter.
        this.searchTerm = searchTerm == null ? null : searchTerm.trim();

        intent = null;
        return this;
    }

    /**
     * @param navigation True to navigate, false to open on map
     * @return Itself
     */
    public WazeQuery navigate(@Nullable Boolean navigation) {
        // Null omits the navigate parameter; true sends "yes" and false sends "no".
        this.navigate = navigation;

        intent = null;
        return this;
    }

    /**
     * @return {@link Intent} object made out of variables.
     */
    @NonNull
    public Intent createIntent() {
        if (intent == null) {
            final Uri uri = generateUri();
            // Restricted to the com.waze package, so only an activity in that package can receive
            // it, even though the URI is https.
            intent = new Intent(Intent.ACTION_VIEW, uri).setPackage("com.waze");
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
    /**
     * Generate Waze query URI
     *
     * @return {@link Uri} object made out of variables.
     */
    @NonNull
    private Uri generateUri() {
        final Uri.Builder uriBuilder = new Uri.Builder().scheme("https").authority("waze.com").appendPath("ul");
        if (searchTerm != null) {
            uriBuilder.appendQueryParameter("q", searchTerm);
        }
        if (latitude != null && longitude != null) {
            // Example: 43.65, -79.38 gives the ll value 43.650000,-79.380000 before query
            // encoding.
            uriBuilder.appendQueryParameter("ll", String.format(Locale.ENGLISH, "%f,%f", latitude, longitude));
        }
        if (navigate != null) {
            uriBuilder.appendQueryParameter("navigate", navigate ? "yes" : "no");
        }
        return uriBuilder.build();
    }
    //endregion
}
