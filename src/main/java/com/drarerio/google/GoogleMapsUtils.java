package com.drarerio.google;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Utility class for launching map activity.
 */
public class GoogleMapsUtils {

	//region - Variable
	private static final String URL_GET_DIRECTION_FROM_CURRENT = "https://maps.google.com/maps?daddr=%f,%f";
	/**
	 * Both templates use %f, which prints six decimals, and are formatted with Locale.ENGLISH. The
	 * decimal separator is therefore always a dot, never a comma that would clash with the
	 * coordinate comma. The variant without saddr carries only the destination.
	 */
	private static final String URL_GET_DIRECTION = "https://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f";
	//endregion

	//region - Create Intent
	/**
	 * Can handle:</br>
	 * <ul>
	 * <li>geo:latitude,longitude</li>
	 * <li>geo:latitude,longitude?z=zoom</li>
	 * <li>geo:0,0?q=lat,lng(label)</li>
	 * <li>geo:0,0?q=displayed_address</li>
	 * </ul>
	 *
	 * @param latitude  Latitude
	 * @param longitude Longitude
	 * @return {@link Intent} with geo: query string
	 * @deprecated See {@link GeoQuery}
	 */
	@NonNull
	@Deprecated
	public static Intent createIntentForLocation(double latitude, double longitude) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH, "geo:%f,%f", latitude, longitude)));
	}

	/**
	 * Can handle:<br/>
	 * <ul>
	 * <li>geo:0,0?q=lat,lng(label)
	 * <li>geo:0,0?q=my+street+address
	 * <li>geo:0,0?q=business+near+city
	 * </ul>
	 *
	 * @param search Search query
	 * @return {@link Intent} with geo: query string
	 * @deprecated See {@link GeoQuery}
	 */
	@NonNull
	@Deprecated
	public static Intent createIntentForLocation(@NonNull String search) {
		// Delegates to GeoQuery.search, so the query is trimmed and the geo path is 0,0.
		return new GeoQuery().search(search).createIntent();
	}

	/**
	 * Can handle: <br/>
	 * geo:latitude,longitude</br>
	 * geo:latitude,longitude?z=zoom
	 *
	 * @param latitude  Latitude
	 * @param longitude Longitude
	 * @return {@link Intent} with geo: query string
	 * @deprecated See {@link GeoQuery}
	 */
	@NonNull
	@Deprecated
	public static Intent createIntentForSearchLocation(double latitude, double longitude) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH, "geo:%f,%f", latitude, longitude)));
	}

	/**
	 * Can handle:<br/>
	 * geo:0,0?q=lat,lng(label)</br>
	 * geo:0,0?q=my+street+address</br>
	 * geo:0,0?q=business+near+city
	 *
	 * @param search Search query
	 * @return {@link Intent} with geo: query string
	 * @deprecated See {@link GeoQuery}
	 */
	@NonNull
	@Deprecated
	public static Intent createIntentForSearchLocation(@NonNull String search) {
		// Same as the single-string createIntentForLocation: a trimmed search at 0,0.
		return new GeoQuery().search(search).createIntent();
	}

	/**
	 * Create Get Direction Intent.
	 *
	 * @param startLatitude  Starting Latitude
	 * @param startLongitude Starting Longitude
	 * @param destLatitude   Ending Latitude
	 * @param destLongitude  Ending Longitude
	 * @return {@link Intent} with google map direction query string
	 */
	@NonNull
	public static Intent createIntentForGetDirections(double startLatitude, double startLongitude,
													  double destLatitude, double destLongitude) {
		// The URL is parsed rather than built, so no query encoding is applied; only formatted
		// numbers go into it.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(getUrlForGetDirections(startLatitude, startLongitude, destLatitude, destLongitude)));
	}

	/**
	 * Create Get Direction From Current Location Intent.
	 *
	 * @param destLatitude  Ending Latitude
	 * @param destLongitude Ending Longitude
	 * @return {@link Intent} with google map direction query string
	 */
	@NonNull
	public static Intent createIntentForGetDirections(double destLatitude, double destLongitude) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(getUrlForGetDirections(destLatitude, destLongitude)));
	}
    //endregion

	//region - Get Direction URL
	/**
	 * Get get direction url
	 *
	 * @param startLatitude  Starting Latitude
	 * @param startLongitude Starting Longitude
	 * @param destLatitude   Ending Latitude
	 * @param destLongitude  Ending Longitude
	 * @return Google map direction query string
	 */
	@NonNull
	public static String getUrlForGetDirections(double startLatitude, double startLongitude, double destLatitude, double destLongitude) {
		// Example: 43.65, -79.38 to 45.5, -73.57 yields
		// saddr=43.650000,-79.380000&daddr=45.500000,-73.570000.
		return String.format(Locale.ENGLISH, URL_GET_DIRECTION, startLatitude, startLongitude, destLatitude, destLongitude);
	}

	/**
	 * Get get direction from current location url
	 *
	 * @param destLatitude  Ending Latitude
	 * @param destLongitude Ending Longitude
	 * @return Google map direction query string
	 */
	@NonNull
	public static String getUrlForGetDirections(double destLatitude, double destLongitude) {
		// Only daddr is sent; the URL includes no start point.
		return String.format(Locale.ENGLISH, URL_GET_DIRECTION_FROM_CURRENT, destLatitude, destLongitude);
	}
    //endregion
}
