package com.cisco.disti.data.model.cache;

import android.content.Context;
import android.os.Parcelable;

import com.cisco.disti.data.constant.EventSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A filter describing which events to request.
 *
 */
public interface IEventFilter extends Parcelable {

	/**
	 * Get the source of the events.
	 * @return Event source
	 */
	EventSource getEventSource();

	/**
	 * Converts the properties of this filter into the equivalent JSON object required by the web service request.
	 * @param context context
	 * @return JSONObject containing the properties of this filter.
	 * @throws JSONException
	 */
	JSONObject toJSONObject(Context context) throws JSONException;

    /**
     * @return {@code true} to apply past event filter
     */
    boolean isPastEvent();
}
