/*
 * Builds two direction intents for one coordinate, a Google Maps route from the current location
 * and a Waze link, and wraps them in a single chooser intent.
 */
package com.drarerio.google;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.drarerio.android.app.ChooserActivity;

import java.util.ArrayList;

public final class MapIntentUtils {

    private MapIntentUtils() {}

    public static Intent createIntentChooserForGetDirections(@NonNull Context context, double latitude, double longitude) {
        ArrayList<Intent> intents = new ArrayList<>();

        intents.add(GoogleMapsUtils.createIntentForGetDirections(latitude, longitude));
        // Only the location is set, so the Waze link carries just the ll parameter, with no search
        // term or navigate flag.
        intents.add(new WazeQuery().location(latitude, longitude).createIntent());

        return ChooserActivity.createIntent(context, intents);
    }
}
