/*
 * Checks under Robolectric how CacheEventsTaskLoader pages events. One test reads the past list of
 * one source, whose pages end paging after three titles, and the current list of another, which
 * fills a full load of 30 and stays partly loaded. The other test seeds the shared calendar cache
 * with this month and expects the loader to still return an event from the months after it. Both
 * tests sign in first, and the second clears the calendar cache before seeding it and again in a
 * finally block.
 */
package com.cisco.android.content.service.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.android.content.calendar.CalendarUtils;
import com.cisco.android.pems.event.EventCalendarAdapter;
import com.cisco.android.pems.event.EventScreens;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.model.EventSort;
import com.cisco.disti.data.model.cache.EventFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheEventsTaskLoaderTest {

    /**
     * Maps events to their titles in order, so a whole result can be compared with Arrays.asList.
     */
    private static List<String> titles(List<EventInfo> events) {
        List<String> titles = new ArrayList<>();
        for (EventInfo e : events) {
            titles.add(e.getTitle());
        }
        return titles;
    }

    @Test
    public void shortPagesMoveTheWindowUntilNoneIsLeftAndThenPagingEnds() throws Exception {
        EventScreens.signIn("jdoe");
        // The past list must come back with exactly these three titles in this order, and
        // isPartialLoaded being false means no further page is offered.
        CacheEventsTaskLoader past = new CacheEventsTaskLoader(RuntimeEnvironment.getApplication(), true, EventSource.Cisco, true, null, EventSort.Date);
        assertEquals(Arrays.asList("Secure Access Roadshow", "Collaboration Quarterly Update", "Security Specialists Roundtable"),
                titles(past.loadInBackground()));
        assertFalse(past.isPartialLoaded());

        // The other source with the fourth argument false is checked only by its size and one
        // known title, not by its full order.
        CacheEventsTaskLoader current = new CacheEventsTaskLoader(RuntimeEnvironment.getApplication(), true, EventSource.Distributor, false, null, EventSort.Date);
        List<String> titles = titles(current.loadInBackground());
        // the next window's first page fills the load, so more can be loaded
        assertEquals(30, titles.size());
        assertTrue(titles.contains("Gamma Cloud Networking Tour"));
        assertTrue(current.isPartialLoaded());
    }

    @Test
    public void theMonthsAfterOneTheCalendarHoldsAreLoaded() throws Exception {
        EventScreens.signIn("jdoe");
        // the calendar has loaded this month, and records it as CalendarActivity does
        EventCalendarAdapter cache = EventCalendarAdapter.getInstance(RuntimeEnvironment.getApplication(), EventSource.Cisco);
        // Resets the singleton cache for this source before seeding it.
        cache.clearData(false);
        Calendar month = CalendarUtils.getTodayWithoutTime();
        EventFilter thisMonth = EventFilter.createBuilder(EventSource.Cisco)
                .setSelectedDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH)).create(RuntimeEnvironment.getApplication());
        cache.mergeData(new CalendarEventsTaskLoader(RuntimeEnvironment.getApplication(), thisMonth).loadInBackground());
        // The oldest and newest dates bracket the current month. If the time fields are zero, a
        // day in March gives March 1 00:00:00.000 to March 31 23:59:59.999.
        month.set(Calendar.DAY_OF_MONTH, 1);
        cache.setOldestDate(month.getTime());
        month.add(Calendar.MONTH, 1);
        month.add(Calendar.MILLISECOND, -1);
        cache.setNewestDate(month.getTime());
        try {
            CacheEventsTaskLoader current = new CacheEventsTaskLoader(RuntimeEnvironment.getApplication(), true, EventSource.Cisco, false, null, EventSort.Date);
            // 40 days ahead always falls in one of the next two months
            assertTrue(titles(current.loadInBackground()).contains("Data Center Day"));
        } finally {
            // Runs even when the assertion fails, so the seeded month does not stay in the shared
            // cache for later tests.
            cache.clearData(false);
        }
    }
}
