/*
 * Fetches all events for one filter in a single EventService call sorted by date, merges them into
 * the EventCalendarAdapter for the filter's source and returns them. A failure is reported through
 * setException and produces an empty list.
 */
package com.cisco.android.content.service.event;

import android.content.Context;

import com.cisco.android.pems.event.EventCalendarAdapter;
import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.model.EventSort;
import com.cisco.disti.data.model.cache.EventFilter;
import com.cisco.disti.data.remote.service.EventQuery;
import com.cisco.disti.data.remote.service.EventService;
import com.drarerio.android.content.BaseAsyncTaskLoader;

import java.util.ArrayList;

public class CalendarEventsTaskLoader extends BaseAsyncTaskLoader<ArrayList<EventInfo>>
{
    private static final String LOG_TAG = CalendarEventsTaskLoader.class.getSimpleName();

    private final EventFilter mEventFilter;


    public CalendarEventsTaskLoader(final Context context, final EventFilter eventFilter)
    {
        super(context);

        mEventFilter = eventFilter;
    }


    @Override
    public ArrayList<EventInfo> loadInBackground()
    {
        try
        {
            final EventService service = new EventService(getContext());
            final ArrayList<EventInfo> results = service.getEvents(new EventQuery(mEventFilter), null, EventSort.Date);

            final EventCalendarAdapter adapter = EventCalendarAdapter.getInstance(getContext(), mEventFilter.getEventSource());
            // Merged before returning, so other loaders that read this source's adapter, such as
            // CacheEventsTaskLoader, find these events cached.
            adapter.mergeData(results);
            return results;
        }
        catch (final Exception e)
        {
            setException(e);
        }

        // Reached only after an exception.
        return new ArrayList<EventInfo>();
    }
}
