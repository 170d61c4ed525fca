/*
 * Represents one event-list request, pairing an event filter with the moment it was made and a
 * per-source token so that late results can be recognized as stale. A static map holds the current
 * random UUID for each EventSource; setupUUID replaces one source's token, or every token when
 * given null, and each new query captures the token current at construction. validateQuery later
 * rejects the query if the filter-changed timestamp in preferences is not earlier than the request
 * time or if the source's token has since been replaced. Being Parcelable, a query can travel in a
 * Bundle or Intent.
 */
package com.cisco.disti.data.remote.service;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.model.cache.EventFilter;
import com.cisco.disti.data.model.cache.IEventFilter;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class EventQuery implements Parcelable {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final String LOG_TAG = "EventQuery";

	// Cached the event UUID, any changing on the EventFilter will change this UUID
	private static final HashMap<EventSource, String> eventUUIDMap = new HashMap<>();

	static {
		// Filling every source at class load means the constructor finds a token for each
		// EventSource value.
		setupUUID(null);
	}

	// ===========================================================
	// Instance Variables
	// ===========================================================

	private final IEventFilter eventFilter;

	private final Date requestTime;

	private final String uuid;

	// ===========================================================
	// Public Constructor
	// ===========================================================

	public EventQuery(Context context, EventSource eventSource, int year, int month) {
		// Note setSelectedDate takes the month before the year, the reverse of this constructor's
		// parameter order.
		this(EventFilter.createBuilder(eventSource).setSelectedDate(month, year).create(context));
	}

	public EventQuery(IEventFilter eventFilter) {
		// Compared in validateQuery against the filter-changed timestamp stored in preferences.
		requestTime = new Date();
		// Captures the source's current token; any later setupUUID for that source makes this
		// query invalid.
		uuid = eventUUIDMap.get(eventFilter.getEventSource());
		this.eventFilter = eventFilter;
	}

	/**
	 * Null regenerates the tokens of all sources; a specific source regenerates only its own,
	 * invalidating every outstanding query for it.
	 */
	public static void setupUUID(EventSource eventSource) {
		synchronized (eventUUIDMap) {
			if (eventSource == null) {
				for (EventSource source : EventSource.values()) {
					eventUUIDMap.put(source, UUID.randomUUID().toString());
				}
			} else {
				eventUUIDMap.put(eventSource, UUID.randomUUID().toString());
			}
		}
	}

	// ===========================================================
	// Public methods
	// ===========================================================

	public EventSource getEventSource() {
		return eventFilter.getEventSource();
	}

	public IEventFilter getEventFilter() {
		return eventFilter;
	}

	public boolean isPastEvent() {
		return eventFilter.isPastEvent();
	}

	/**
	 * Returns true if the request is valid, means it will update the UI normally.
	 *
	 * @return if true, will not return results that are outdated.
	 */
	public boolean validateQuery(Context context) {
		synchronized (eventUUIDMap) {

			// Get the last update timestamp.
			Date lastUpdateTimestamp = PrefStore.main(context).getFilterChangedTimestamp(getEventSource().getEventEntityType());
			// A request made exactly at the change time is stale too: with both at 10:00:05, after
			// returns false and so does this method.
			if (!requestTime.after(lastUpdateTimestamp)) {
				return false;
			}

			// Get the last request UUID.
			String lastRequestUUID = eventUUIDMap.get(getEventSource());
			// The query's token must still be the current one for its source; a replaced token
			// means the filter changed after this query was built.
			if (!uuid.equals(lastRequestUUID)) {
				return false;
			}
		}

		return true;
	}

	// ===========================================================
	// Parcelable
	// ===========================================================

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null request time is written as -1, and the Parcel constructor reads the long, string
		// and parcelable back in this same order.
		dest.writeLong(requestTime != null ? requestTime.getTime() : -1);
		dest.writeString(uuid);
		dest.writeParcelable(eventFilter, flags);
	}

	protected EventQuery(Parcel in) {
		long tmpRequestTime = in.readLong();
		this.requestTime = tmpRequestTime == -1 ? null : new Date(tmpRequestTime);
		this.uuid = in.readString();
		// EventFilter's class loader is used to rebuild the filter, whatever concrete filter type
		// was written.
		this.eventFilter = in.readParcelable(EventFilter.class.getClassLoader());
	}

	public static final Parcelable.Creator<EventQuery> CREATOR = new Parcelable.Creator<EventQuery>() {
		@Override
		public EventQuery createFromParcel(Parcel source) {
			return new EventQuery(source);
		}

		@Override
		public EventQuery[] newArray(int size) {
			return new EventQuery[size];
		}
	};

}
