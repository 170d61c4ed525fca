/*
 * Builds the JSON filter sent when requesting promotion events. Both promotion event types are
 * always listed. When a filter for the Cisco source has been saved in preferences, the selected
 * community ids are added as well. The class holds no state, so parceling writes and reads
 * nothing.
 */
package com.cisco.disti.data.model.cache;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.constant.EventType;
import com.drarerio.android.serialize.JSONUtils;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event filter for promotion events. This only uses the Cisco source.
 */
public class PromotionFilter implements IEventFilter
{
    @Override
    public EventSource getEventSource()
    {
        // This source is also the key used to look up the saved filter in toJSONObject.
        return EventSource.Cisco;
    }

    @Override
    public JSONObject toJSONObject(Context context) throws JSONException
    {
        JSONObject baseJSON = new JSONObject();

        JSONArray eventTypes = new JSONArray();
        eventTypes.put(EventType.Promotion.name());
        eventTypes.put(EventType.ExclusivePromotion.name());

        baseJSON.put("eventTypes", eventTypes);

        // get the saved filter for this source
        final EventSource eventSource = getEventSource();
        JSONObject catsSubCatsIdsJSON = PrefStore.main(context).getEventFilterJSON(eventSource);

        // With no saved filter, or a saved filter lacking "communityIds", the key is left out
        // entirely, which differs from sending an empty array.
        if (catsSubCatsIdsJSON != null)
        {
            JSONArray communityIds = catsSubCatsIdsJSON.optJSONArray("communityIds");
            if (communityIds != null)
            {
                // Collecting the ids into a set drops duplicates, so a saved [3, 3, 5] is sent as
                // two ids, 3 and 5.
                HashSet<Long> communityIdSet = JSONUtils.convertToHashSet(communityIds, Long.class);

                if (communityIdSet != null)
                {
                    baseJSON.put("communityIds", EventFilter.getJSONArray(communityIdSet));
                }

                // put empty array so that we know we are filtered, but selected nothing
                else
                {
                    baseJSON.put("communityIds", new JSONArray());
                }
            }
        }

        return baseJSON;
    }

    // ///////////////////////////////////////////////////////////////////////
    // Parcelable interface
    // ///////////////////////////////////////////////////////////////////////

    public static final Parcelable.Creator<PromotionFilter> CREATOR = new Parcelable.Creator<PromotionFilter>()
    {
        public PromotionFilter createFromParcel(Parcel in)
        {
            return new PromotionFilter(in);
        }

        public PromotionFilter[] newArray(int size)
        {
            return new PromotionFilter[size];
        }
    };

    public PromotionFilter()
    {
    }

    /**
     * There are no fields, so nothing is read. This must stay in step with writeToParcel, which
     * writes nothing.
     */
    private PromotionFilter(Parcel in)
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean isPastEvent()
    {
        // Promotion filters always describe current events, never past ones.
        return false;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
    }
}
