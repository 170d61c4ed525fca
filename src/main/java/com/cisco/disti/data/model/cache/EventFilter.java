/*
 * Holds the criteria for an event query, turns them into the JSON body of a web service request,
 * and can be passed through an Android Parcel. Outside code gets instances from the nested Builder
 * or from the Parcel CREATOR. Builder.create first loads the filter JSON cached for the event
 * source in the main preference store. It then overlays its own date range and optional past-event
 * flag. toJSONObject writes each id set as an array, or an empty array when the set is null, and
 * sends isPastEvent only when no date bound is set. writeToParcel and the Parcel constructor
 * depend on the same field order.
 */
package com.cisco.disti.data.model.cache;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.analytics.Analytics;
import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.util.LocaleUtil;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.model.EventProperty;
import com.drarerio.android.serialize.JSONUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event's filter object to gather the event properties to send to the web service.
 */
public class EventFilter implements IEventFilter {
	/**
	 * Tag passed to Analytics.logError when a cached filter cannot be parsed.
	 */
	private static final String LOG_TAG = EventFilter.class.getSimpleName();

	/**
	 * Sent as "architectureIds"; stays null until a setter or the cached JSON fills it, and
	 * toJSONObject then sends an empty array.
	 */
	private HashSet<Long> archIdSet;
	/**
	 * Formatted by JSONUtils.formatDate at construction, but initialize replaces it with whatever
	 * the cached JSON holds under "currentTimeUTC", even when that key is absent.
	 */
	private String currentTime;
	private HashSet<Long> deliTypeIdSet;
    private HashSet<Long> communityIdSet;
	private HashSet<Long> verticalMarketIdSet;
	private HashSet<String> communicationLanguageSet;

	/**
	 * Defaults to false and is only sent to the service when both date bounds are null.
	 */
	private boolean pastEvent;
	/**
	 * The date bounds are never read from the cached JSON; only Builder.create, the setters or the
	 * Parcel constructor set them.
	 */
	private Date startDateTime;
	private Date endDateTime;

	/**
	 * Fixed per instance; its ordinal is what writeToParcel stores.
	 */
	private final EventSource eventSource;

	/**
	 * Construct an event filter with the default settings.
	 */
	private EventFilter(final EventSource eventSource) {
		this.eventSource = eventSource;
		this.pastEvent = false;

		// last updated time is the time created this filter
		updateToCurrentTime();
	}

	/**
	 * Initialize filter settings.
	 */
	private void initialize(final JSONObject filterJson) {
		// Each id key is optional: a missing array leaves the matching set as it was, which is
		// null for a freshly built filter.
		try {
			final JSONArray architectureJsonArray = filterJson.optJSONArray("architectureIds");
			if (architectureJsonArray != null) {
				setArchIdSet(JSONUtils.convertToHashSet(architectureJsonArray, Long.class));
			}

			// Overwrites the creation time set by the constructor unconditionally, so a cached
			// filter sends its stored timestamp until updateToCurrentTime is called.
			setCurrentTime(filterJson.optString("currentTimeUTC"));

			final JSONArray deliveryTypesJsonArray = filterJson.optJSONArray("deliveryTypeIds");
			if (deliveryTypesJsonArray != null) {
				setDeliTypeIdSet(JSONUtils.convertToHashSet(deliveryTypesJsonArray, Long.class));
			}

            final JSONArray communitiesJsonArray = filterJson.optJSONArray("communityIds");
            if (communitiesJsonArray != null) {
                setCommunityIdSet(JSONUtils.convertToHashSet(communitiesJsonArray, Long.class));
            }

			final JSONArray verticalMarketJsonArray = filterJson.optJSONArray("verticalMarketIds");
			if (verticalMarketJsonArray != null) {
				setVerticalMarketIdSet(JSONUtils.convertToHashSet(verticalMarketJsonArray, Long.class));
			}

            final JSONArray languageJsonArray = filterJson.optJSONArray("communicationLanguages");
			if (languageJsonArray != null) {
				setCommunicationLanguageSet(JSONUtils.convertToHashSet(languageJsonArray, String.class));
			}

			// optBoolean yields false when the key is missing, so an old cache without the flag
			// resets pastEvent.
			setPastEvent(filterJson.optBoolean("isPastEvent"));
		} catch (JSONException exception) {
			Analytics.logError(LOG_TAG, "Cannot initialize filter from given json.", exception);
			// Rethrown unchecked, so Builder.create fails rather than returning a half-filled
			// filter.
			throw new IllegalArgumentException("InvalidToken filter information.", exception);
		}
	}

	/* Getters and Setters */
	public HashSet<Long> getArchIdSet() {
		return archIdSet;
	}

	public void setArchIdSet(final HashSet<Long> archIdSet) {
		this.archIdSet = archIdSet;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(final String currentTime) {
		this.currentTime = currentTime;
	}

	public HashSet<Long> getDeliTypeIdSet() {
		return deliTypeIdSet;
	}

	public void setDeliTypeIdSet(final HashSet<Long> deliTypeIdSet) {
		this.deliTypeIdSet = deliTypeIdSet;
	}

    public HashSet<Long> getCommunityIdSet() {
        return communityIdSet;
    }

    public void setCommunityIdSet(final HashSet<Long> communityIdSet) {
        this.communityIdSet = communityIdSet;
    }

	public HashSet<Long> getVerticalMarketIdSet() {
		return verticalMarketIdSet;
	}

	public void setVerticalMarketIdSet(final HashSet<Long> verticalMarketIdSet) {
		this.verticalMarketIdSet = verticalMarketIdSet;
	}

	@Override
	public boolean isPastEvent() {
		return pastEvent;
	}

	public void setPastEvent(final boolean pastEvent) {
		this.pastEvent = pastEvent;
	}

	/**
	 * Lets callers refresh a cached filter's timestamp before a new request.
	 */
	public void updateToCurrentTime() {
		// set to latest current time
		final Date currentDate = new Date();
		final String currentTime = JSONUtils.formatDate(currentDate);
		setCurrentTime(currentTime);
	}

	public HashSet<String> getCommunicationLanguageSet() {
		return communicationLanguageSet;
	}

	public void setCommunicationLanguageSet(final HashSet<String> communicationLanguageSet) {
		this.communicationLanguageSet = communicationLanguageSet;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(final Date startDateTime) {
		this.startDateTime = startDateTime;
	}

	public Date getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(final Date endDateTime) {
		this.endDateTime = endDateTime;
	}

	@Override
	public EventSource getEventSource() {
		return this.eventSource;
	}

	/**
	 * Get filter settings as JSON format to submit to API
	 * @throws JSONException
	 */
	@Override
	public JSONObject toJSONObject(final Context context) throws JSONException {
		// Unlike initialize, this always writes every id key, so the service always receives all
		// arrays.
		final JSONObject filterJson = new JSONObject();

        final HashSet<Long> archIdSet = getArchIdSet();
        if(null != archIdSet) {
            filterJson.put("architectureIds", getJSONArray(archIdSet));
        } else {
            filterJson.put("architectureIds", new JSONArray());
        }

		// Culture code comes from the context's supported language at call time, not from the
		// filter's stored state.
		filterJson.put("cultureCode", LocaleUtil.getSupportedLanguage(context));
		filterJson.put("currentTimeUTC", getCurrentTime());

		if (null != startDateTime) {
			filterJson.put("startDateTime", JSONUtils.formatDate(startDateTime));
		}
		if (null != endDateTime) {
			filterJson.put("endDateTime", JSONUtils.formatDate(endDateTime));
		}

		// A range from setSelectedDate always has both bounds, so the flag is omitted; with
		// setDateRange(null, null) the flag is sent.
		if (null == startDateTime && null == endDateTime) {
			filterJson.put("isPastEvent", isPastEvent());
		}

		final HashSet<Long> deliTypeIdSet = getDeliTypeIdSet();
		if(null != deliTypeIdSet) {
			filterJson.put("deliveryTypeIds", getJSONArray(deliTypeIdSet));
		} else {
			filterJson.put("deliveryTypeIds", new JSONArray());
		}

        final HashSet<Long> communityIdSet = getCommunityIdSet();
        if(null != communityIdSet) {
            filterJson.put("communityIds", getJSONArray(communityIdSet));
        } else {
            filterJson.put("communityIds", new JSONArray());
        }

		final HashSet<Long> verticalMarketIdSet = getVerticalMarketIdSet();
		if(null != verticalMarketIdSet) {
			filterJson.put("verticalMarketIds", getJSONArray(verticalMarketIdSet));
		} else {
			filterJson.put("verticalMarketIds", new JSONArray());
		}

		final HashSet<String> communicationLanguageSet = getCommunicationLanguageSet();
		// A null set and an empty set both produce a new empty array.
		if(null != communicationLanguageSet && communicationLanguageSet.size() > 0) {
			filterJson.put("communicationLanguages", JSONUtils.toJSONArray(communicationLanguageSet));
		} else {
			filterJson.put("communicationLanguages", new JSONArray());
		}

		return filterJson;
	}

	/**
	 * convert given set to a json array for the web service.
	 */
	static JSONArray getJSONArray(HashSet<Long> idSet) {
		// Iteration follows HashSet order, so element order in the array is not stable; a null id
		// is sent as the EventProperty.getNone value instead of JSON null.
		final JSONArray idJsonArray = new JSONArray();
		for(Long id : idSet) {
			if (id == null) {
				id = EventProperty.getNone(EventProperty.class);
			}
			idJsonArray.put(id.longValue());
		}
		return idJsonArray;
	}

	/**
	 * Uses the default time zone, and month is Calendar's zero-based month; the result is exactly
	 * midnight, with milliseconds cleared.
	 */
	private static Calendar generateStartDate(final int year, final int month, final int dayOfMonth) {
		final Calendar startDate = Calendar.getInstance(Locale.ENGLISH);
		startDate.set(year, month, dayOfMonth, 0, 0, 0);
		startDate.set(Calendar.MILLISECOND, 0);

		return startDate;
	}

	/**
	 * Same day as generateStartDate, at its last millisecond, so the pair covers the whole day
	 * inclusively.
	 */
	private static Calendar generateEndDate(final int year, final int month, final int dayOfMonth) {
		final Calendar endDate = Calendar.getInstance(Locale.ENGLISH);
		endDate.set(year, month, dayOfMonth, 23, 59, 59);
		endDate.set(Calendar.MILLISECOND, 999);

		return endDate;
	}

	private static Calendar generateStartDate(final int year, final int month) {
		return generateStartDate(year, month, 1);
	}

	/**
	 * Handles months of any length: for month index 1, the first of month 1 at midnight plus one
	 * month gives the first of month 2, and minus 1 ms gives the last millisecond of month 1.
	 */
	private static Calendar generateEndDate(final int year, final int month) {
		final Calendar endDate = generateStartDate(year, month, 1);
		endDate.add(Calendar.MONTH, 1);
		endDate.add(Calendar.MILLISECOND, -1);

		return endDate;
	}

	public static Builder createBuilder() {
		return new Builder(EventSource.DEFAULT);
	}

	public static Builder createBuilder(final EventSource eventSource) {
		return new Builder(eventSource);
	}

	/**
	 * Gathers overrides that create applies on top of the cached filter; the preference store is
	 * fetched lazily on the first create.
	 */
	public static class Builder {
		private final EventSource eventSource;

		private PrefStore.Main mainPreference;
		private Date startDateTime;
		private Date endDateTime;
		/**
		 * Boxed so null can mean "keep the cached or default flag" rather than false.
		 */
		private Boolean isPastEvent;

		private Builder(final EventSource eventSource) {
			this.eventSource = eventSource;
		}

		/**
		 * Either bound may be null; a null bound is simply not sent.
		 */
		public Builder setDateRange(final Date startDate, final Date endDate) {
			this.startDateTime = startDate;
			this.endDateTime = endDate;
			return this;
		}

		/**
		 * Covers the whole month from its first millisecond to its last.
		 */
		public Builder setSelectedDate(final int year, final int month) {
			this.startDateTime = EventFilter.generateStartDate(year, month).getTime();
			this.endDateTime = EventFilter.generateEndDate(year, month).getTime();
			return this;
		}

		/**
		 * Covers one calendar day from midnight to 23:59:59.999.
		 */
		public Builder setSelectedDate(final int year, final int month, final int dayOfMonth) {
			this.startDateTime = EventFilter.generateStartDate(year, month, dayOfMonth).getTime();
			this.endDateTime = EventFilter.generateEndDate(year, month, dayOfMonth).getTime();
			return this;
		}

		public Builder setPastEvent(final boolean isPastEvent) {
			this.isPastEvent = isPastEvent;
			return this;
		}

		/**
		 * Order matters: cached values load first and the builder's values are applied after them,
		 * so the builder wins for the date bounds and, when set, the past flag.
		 */
		public EventFilter create(final Context context) {
			if (null == mainPreference) {
				this.mainPreference = PrefStore.main(context);
			}

			// prepare filter
			final EventFilter filter = new EventFilter(eventSource);
			// With no cached JSON the filter keeps its constructor defaults: null id sets,
			// pastEvent false, current time.
			final JSONObject cachedFilterJson = mainPreference.getEventFilterJSON(eventSource);
			if (null != cachedFilterJson) {
				filter.initialize(cachedFilterJson);
			}

			// apply date range
			filter.startDateTime = startDateTime;
			// Dates are assigned even when null; initialize never sets them, so nothing cached is
			// lost.
			filter.endDateTime = endDateTime;
			if (null != isPastEvent) {
				filter.setPastEvent(isPastEvent);
			}

			return filter;
		}

		/**
		 * create default filter with default settings, it ignores cached filter settings
		 * @return EventFilter with default settings
		 */
		public EventFilter createDefault () {
			// Needs no Context, and ignores the builder's date range and past flag as well as the
			// cache.
			return new EventFilter(eventSource);
		}
	}

	/*
	 * Parcelable methods
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Write order must match the reads in the Parcel constructor exactly; adding a field means
		// changing both.
		dest.writeSerializable(this.archIdSet);
		dest.writeString(this.currentTime);
		dest.writeSerializable(this.deliTypeIdSet);
        dest.writeSerializable(this.communityIdSet);
		dest.writeSerializable(this.verticalMarketIdSet);
		dest.writeSerializable(this.communicationLanguageSet);
		dest.writeByte((byte) (this.pastEvent ? 1 : 0));
		// -1 stands for a null date and is mapped back to null on read.
		dest.writeLong(this.startDateTime != null ? this.startDateTime.getTime() : -1);
		dest.writeLong(this.endDateTime != null ? this.endDateTime.getTime() : -1);
		// Read back with EventSource.values()[ordinal], so the enum's constant order must match on
		// both sides.
		dest.writeInt(this.eventSource.ordinal());
	}

	protected EventFilter(final Parcel in) {
		this.archIdSet = (HashSet<Long>) in.readSerializable();
		this.currentTime = in.readString();
		this.deliTypeIdSet = (HashSet<Long>) in.readSerializable();
        this.communityIdSet = (HashSet<Long>) in.readSerializable();
		this.verticalMarketIdSet = (HashSet<Long>) in.readSerializable();
		this.communicationLanguageSet = (HashSet<String>) in.readSerializable();
		this.pastEvent = in.readByte() != 0;
		final long tmpStartDateTime = in.readLong();
		this.startDateTime = tmpStartDateTime == -1 ? null : new Date(tmpStartDateTime);
		final long tmpEndDateTime = in.readLong();
		this.endDateTime = tmpEndDateTime == -1 ? null : new Date(tmpEndDateTime);
		final int tmpEventSource = in.readInt();
		// An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
		this.eventSource = EventSource.values()[tmpEventSource];
	}

	public static final Creator<EventFilter> CREATOR = new Creator<EventFilter>() {
		@Override
		public EventFilter createFromParcel(final Parcel source) {
			return new EventFilter(source);
		}

		@Override
		public EventFilter[] newArray(final int size) {
			return new EventFilter[size];
		}
	};
}
