/*
 * Loads one batch of events for either a list (past or upcoming) or a single selected calendar
 * day, using a shared per-source EventCalendarAdapter as the cache. loadInBackground skips the
 * network only when a selected day is already cached. Otherwise updateFilterForFirstLoad sets the
 * filter's first date window, and updateFilterForNextGroup moves it group by group until the
 * results gathered reach EventService.DISPLAY_LENGTH or no window is left. The results are then
 * merged into the adapter. filterEvents picks the matching items back out of the adapter, and
 * updateEventGroup tags each one using the boundaries that ensureGroupingCriteria computes from
 * today.
 */
package com.cisco.android.content.service.event;

import android.content.Context;

import com.cisco.android.content.calendar.CalendarUtils;
import com.cisco.android.pems.event.EventCalendarAdapter;
import com.cisco.android.view.calendar.Day;
import com.cisco.disti.data.constant.EventGroup;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.model.EventSort;
import com.cisco.disti.data.model.cache.EventFilter;
import com.cisco.disti.data.model.cache.IEventFilter;
import com.cisco.disti.data.remote.service.EventQuery;
import com.cisco.disti.data.remote.service.EventService;
import com.drarerio.android.content.BaseAsyncTaskLoader;
import com.drarerio.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CacheEventsTaskLoader extends BaseAsyncTaskLoader<ArrayList<EventInfo>>
{
    private static final String LOG_TAG = CacheEventsTaskLoader.class.getSimpleName();

    private final EventQuery mEventQuery;
    /**
     * Only stored and handed back through isRestartAtTop; the filter-based constructor always sets
     * it false.
     */
    private final boolean    restartAtTop;
    private final Day        mSelectedDay;
    private final EventSort  mSort;
    /**
     * Set true when a network load starts. Set false on an invalid query, when a selected day's
     * fetch comes up short, or when no bounded window is left. The cache-only path does not reset
     * it, so it keeps its earlier value.
     */
    private boolean          isPartialLoaded;
    /**
     * Copy of mDisplayStart taken after the fetch loop, so callers can see the offset the last
     * page used.
     */
    private int              currentDisplayStart;

    // paging offset and event grouping boundaries
    private Integer             mDisplayStart;
    /**
     * Null until ensureGroupingCriteria first runs; it holds midnight of the day the boundaries
     * below were computed for.
     */
    private Calendar            mToday;
    /**
     * Past boundaries, all at 00:00: the Sunday starting this week, the 1st of this month and the
     * 1st of last month. A past start on or after one of them falls into ThisWeek, ThisMonth or
     * LastMonth, checked in that order.
     */
    private Date                mPast_thisWeek;
    private Date                mPast_thisMonth;
    private Date                mPast_lastMonth;
    /**
     * Upcoming boundaries, all at 23:59:59.999: this Saturday, the Saturday after it and the last
     * day of this month. An upcoming start on or before one of them falls into ThisWeek, NextWeek
     * or ThisMonth.
     */
    private Date                mCurrent_thisWeek;
    private Date                mCurrent_nextWeek;
    private Date                mCurrent_thisMonth;

    public boolean isRestartAtTop()
    {
        return restartAtTop;
    }


    public boolean isPartialLoaded()
    {
        return isPartialLoaded;
    }


    public int getCurrentDisplayStart()
    {
        return currentDisplayStart;
    }


    public EventSort getSort()
    {
        return mSort;
    }


    /**
     * Returns the same filter object that loadInBackground changes, so after a load it shows the
     * last date window requested.
     */
    public IEventFilter getCurrentFilter()
    {
        return mEventQuery.getEventFilter();
    }


    public Day getSelectedDay()
    {
        return mSelectedDay;
    }


    /**
     * Because displayStart is never null here, the first-load window setup is skipped and the
     * filter's own window is fetched from that offset.
     */
    public CacheEventsTaskLoader(final Context context, final EventFilter filter, final EventSort sort, final Day selectedDay, final int displayStart)
    {
        this(context, new EventQuery(filter), false, selectedDay, sort, displayStart);
    }


    /**
     * Passes a null display start, so the first pass of loadInBackground sets it to 0 and works
     * out the starting window with updateFilterForFirstLoad.
     */
    public CacheEventsTaskLoader(final Context context, final boolean restartAtTop, final EventSource eventSource, final boolean isPastEvent,
                                 final Day selectedDay, final EventSort sort)
    {
        this(context, new EventQuery(EventFilter.createBuilder(eventSource).setPastEvent(isPastEvent).create(context)), restartAtTop, selectedDay, sort, null);
    }


    private CacheEventsTaskLoader(final Context context, final EventQuery eventQuery, final boolean restartAtTop, final Day selectedDay, final EventSort sort,
                                    final Integer displayStart)
    {
        super(context);

        mEventQuery = eventQuery;
        this.restartAtTop = restartAtTop;
        mSelectedDay = selectedDay;
        mDisplayStart = displayStart;
        mSort = sort;
    }


    @Override
    public ArrayList<EventInfo> loadInBackground()
    {
        // Gathers every page from every window fetched during this one load.
        final ArrayList<EventInfo> results = new ArrayList<EventInfo>();

        // make sure we have a valid query before going on
        if (!mEventQuery.validateQuery(getContext()))
        {
            isPartialLoaded = false;
            return new ArrayList<EventInfo>();
        }

        final EventSource eventSource = mEventQuery.getEventSource();
        final EventCalendarAdapter adapter = EventCalendarAdapter.getInstance(getContext(), eventSource);
        // Must run before the fetch loop, because updateFilterForFirstLoad reads mPast_lastMonth
        // and mCurrent_thisMonth.
        ensureGroupingCriteria();

        // In list mode (no selected day) the network is always used; a selected day is served from
        // the cache alone when the adapter already has data for it.
        if ((mSelectedDay == null) || !adapter.hasData(mSelectedDay.getYear(), mSelectedDay.getMonth(), mSelectedDay.getDay()))
        {
            isPartialLoaded = true;
            // declare service
            final EventService service = new EventService(getContext());
            // The window setters used below act on this filter, which is the one held by
            // mEventQuery.
            final EventFilter filter = (EventFilter) mEventQuery.getEventFilter();

            do
            {
                // Each pass starts again from the caller's sort; only the first pass can switch it
                // to Date through updateFilterForFirstLoad.
                EventSort sort = mSort;
                // get data from service
                if (mDisplayStart == null)
                {
                    mDisplayStart = 0;
                    sort = updateFilterForFirstLoad(filter, sort, adapter);
                }

                // Checked on every pass because the query can stop being valid while the loop
                // runs; the load then returns an empty list and nothing is merged.
                if (!mEventQuery.validateQuery(getContext()))
                {
                    isPartialLoaded = false;
                    return new ArrayList<EventInfo>();
                }

                try
                {
                    final ArrayList<EventInfo> serviceResults = service.getEvents(mEventQuery, mDisplayStart, sort);
                    results.addAll(serviceResults);
                }
                catch (final Exception e)
                {
                    // a failed page ends this load and is reported; the window is kept so it can be
                    // requested again
                    setException(e);
                    break;
                }

                // A short total means the current window is used up. List mode moves on to the
                // next group's window, while a selected day has only its one day to fetch, so
                // loading stops.
                if (results.size() < EventService.DISPLAY_LENGTH)
                {
                    if (mSelectedDay == null)
                    {
                        updateFilterForNextGroup(filter);
                    }
                    else
                    {
                        isPartialLoaded = false;
                    }
                }
            } while ((results.size() < EventService.DISPLAY_LENGTH) && isPartialLoaded);
            // Also reached after a failed page breaks the loop, so any pages fetched before the
            // failure are still merged into the shared adapter.
            currentDisplayStart = mDisplayStart;
            adapter.mergeData(results);
        }
        // The returned list is read back from the adapter, not from results, so it also holds
        // events cached by earlier loads.
        final ArrayList<EventInfo> filteredResults = filterEvents(adapter);
        if (filteredResults.size() > 0)
        {
            updateEventGroup(filteredResults);
        }
        return filteredResults;
    }


    // private method
    private EventSort updateFilterForFirstLoad(final EventFilter filter, final EventSort sort, final EventCalendarAdapter adapter)
    {
        // -> retrieve the range of cached event dates
        Date firstEventDate = null;
        Date lastEventDate = null;
        Date compareDate = null;
        // The caller's sort is returned unchanged unless the window is reset to the current month
        // or clamped to a month boundary; in those cases Date sort is used.
        EventSort newSort = sort;
        final boolean isPastEvent = filter.isPastEvent();
        // With an empty adapter both cached dates stay null, which selects the current-month
        // window below.
        if (adapter.getCount() > 0)
        {
            firstEventDate = adapter.getOldestDate();
            lastEventDate = adapter.getNewestDate();
        }

        final Calendar today = CalendarUtils.getTodayWithoutTime();
        final int month = today.get(Calendar.MONTH);
        final int year = today.get(Calendar.YEAR);

        if (mSelectedDay != null)
        {
            final Date firstDate = mSelectedDay.toDate();
            // The window covers only the selected day, ending at 23:59:59.999 of that same day
            // (offset 0, end of day).
            final Date lastDate = getDateByDay(firstDate, 0, false);
            filter.setStartDateTime(firstDate);
            filter.setEndDateTime(lastDate);
        }
        else
        {
            if (isPastEvent) // load backwards, before the oldest cached date
            {
                // adjust back one more
                if ((firstEventDate == null) || ((filter.getStartDateTime() != null) && firstEventDate.after(filter.getStartDateTime())))
                {
                    // The filter's own start replaces the oldest cached date when the cache is
                    // empty or the filter reaches further back, so the next window starts before
                    // whichever is older.
                    firstEventDate = filter.getStartDateTime();
                }

                // without data for the current month, load the current month first
                if ((lastEventDate == null) || adapter.hasData(year, month))
                {
                    // compareDate stays null when the cache has events but none for the current
                    // month, so the current month is loaded first.
                    compareDate = firstEventDate;
                }

                if (compareDate == null)
                {
                    updateFilterForMonth(filter, today.getTime());
                    newSort = EventSort.Date;
                }
                else
                {
                    // The window ends at 23:59:59.999 the day before compareDate. For example,
                    // compareDate 10 May gives an end of 9 May 23:59:59.999. If compareDate is not
                    // earlier than the 1st of last month, the start is clamped to that 1st so the
                    // LastMonth group is fetched as one bounded window.
                    final Date lastDate = getDateByDay(compareDate, -1, false);
                    // adjust from beginning month
                    filter.setEndDateTime(lastDate);
                    if (!compareDate.before(mPast_lastMonth))
                    {
                        filter.setStartDateTime(mPast_lastMonth);
                        newSort = EventSort.Date;
                    }
                }
            }
            else
            { // current-> last(future)
                // adjust forward one more
                if ((lastEventDate == null) || ((filter.getEndDateTime() != null) && lastEventDate.before(filter.getEndDateTime())))
                {
                    // The filter's end replaces the newest cached date when the cache is empty or
                    // the filter reaches further ahead.
                    lastEventDate = filter.getEndDateTime();
                }

                // without data for the current month, load the current month first
                if ((firstEventDate == null) || adapter.hasData(year, month))
                {
                    // compareDate stays null when the cache has events but none for the current
                    // month, so the current month is loaded first.
                    compareDate = lastEventDate;
                }

                if (compareDate == null)
                {
                    updateFilterForMonth(filter, today.getTime());
                    newSort = EventSort.Date;
                }
                else
                {
                    // The window starts at 00:00 the day after compareDate. If compareDate is on
                    // or before the end of this month, the end is clamped to mCurrent_thisMonth so
                    // the rest of this month is fetched as one window.
                    final Date firstDate = getDateByDay(compareDate, 1, true);
                    // adjust from end of month
                    filter.setStartDateTime(firstDate);
                    if (!compareDate.after(mCurrent_thisMonth))
                    {
                        filter.setEndDateTime(mCurrent_thisMonth);
                        newSort = EventSort.Date;
                    }
                }
            }
        }
        return newSort;
    }


    /**
     * Called only in list mode after a pass came up short. When both bounds are set it shifts the
     * window to the next group and resets the page offset to 0. When either bound is open, the
     * last window was already unbounded on that side, so loading stops.
     */
    private void updateFilterForNextGroup(final EventFilter filter)
    {
        final boolean isPastEvent = filter.isPastEvent();
        final Calendar today = CalendarUtils.getTodayWithoutTime();

        if ((filter.getStartDateTime() != null) && (filter.getEndDateTime() != null))
        {
            final Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            calendar.setTime(filter.getStartDateTime());
            // past events starting in the current month: move both bounds one month back
            if (isPastEvent && (today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) && (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)))
            {
                calendar.setTime(filter.getStartDateTime());
                calendar.add(Calendar.MONTH, -1);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                filter.setStartDateTime(calendar.getTime());
                calendar.setTime(filter.getEndDateTime());
                calendar.add(Calendar.MONTH, -1);
                // The day-of-month change keeps the time of day. For example, a window from 1 Jun
                // to 15 Jun 23:59:59.999 becomes 1 May to 31 May 23:59:59.999.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                filter.setEndDateTime(calendar.getTime());
            }
            else if (isPastEvent)
            {
                // Older past windows lose their start and end on the last day of the previous
                // month. For example, an end of 9 May 23:59:59.999 becomes 30 Apr 23:59:59.999,
                // covering everything older.
                filter.setStartDateTime(null);
                calendar.setTime(filter.getEndDateTime());
                calendar.add(Calendar.MONTH, -1);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                filter.setEndDateTime(calendar.getTime());
            }
            else
            {
                // The start moves to the moment after the current end and the end is opened,
                // e.g. 31 Mar 23:59:59.999 becomes 1 Apr.
                calendar.setTime(filter.getEndDateTime());
                calendar.add(Calendar.MILLISECOND, 1);
                filter.setStartDateTime(calendar.getTime());
                filter.setEndDateTime(null);
            }

            // The new window is read from its first page.
            mDisplayStart = 0;
        }
        else
        {
            isPartialLoaded = false;
        }
    }


    /**
     * Past: from the 1st of the date's month to the end of the given day. Upcoming: from the date
     * to the end of the last day of the next month. For a date of 15 Jun 00:00 that gives 1 Jun to
     * 15 Jun 23:59:59.999, or 15 Jun to 31 Jul 23:59:59.999.
     */
    private void updateFilterForMonth(final EventFilter filter, final Date date)
    {
        final Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTime(date);
        if (filter.isPastEvent())
        {
            final int day = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            filter.setStartDateTime(calendar.getTime());
            calendar.set(Calendar.DAY_OF_MONTH, day);
        }
        else
        {
            filter.setStartDateTime(calendar.getTime());
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        // Adding one day and taking off 1 ms turns the midnight of the chosen day into
        // 23:59:59.999 of that day.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        filter.setEndDateTime(calendar.getTime());
    }


    /**
     * Reads from the shared adapter, so the result reflects everything cached for this source, not
     * only this load's pages.
     */
    private ArrayList<EventInfo> filterEvents(final EventCalendarAdapter adapter)
    {
        final ArrayList<EventInfo> oldItems = new ArrayList<EventInfo>();
        if (mSelectedDay != null)
        { // clicked day: get specific day's data
            final ArrayList<EventInfo> selectedDateEvents = adapter.getItems(mSelectedDay.getYear(), mSelectedDay.getMonth(), mSelectedDay.getDay());
            if (!ArrayUtils.isNullOrEmpty(selectedDateEvents))
            {
                oldItems.addAll(selectedDateEvents);
            }
        }
        else
        { // current or past
            final ArrayList<EventInfo> items = new ArrayList<EventInfo>(adapter.getAllItems());
            // Compared against the current moment, not midnight, so events earlier today can count
            // as past.
            final Date today = new Date();
            if (!ArrayUtils.isNullOrEmpty(items))
            {
                for (final EventInfo item : items)
                {
                    if ((item == null) || (item.getStartDate() == null))
                    {
                        continue;
                    }

                    // An event counts as past only if it has started and, when it has an end date,
                    // has also ended; events in progress are treated as upcoming. Items with no
                    // start date are dropped.
                    boolean isBeforeToday = item.getStartDate().before(today);
                    if (isBeforeToday && (item.getEndDate() != null))
                    {
                        isBeforeToday = item.getEndDate().before(today);
                    }
                    if (mEventQuery.isPastEvent() && isBeforeToday)
                    {
                        oldItems.add(item);
                    }
                    else if (!mEventQuery.isPastEvent() && !isBeforeToday)
                    {
                        oldItems.add(item);
                    }
                }
            }
        }
        return oldItems;
    }


    private void updateEventGroup(final ArrayList<EventInfo> data)
    {
        // Run again so that a load which crosses midnight still groups by the new day's
        // boundaries.
        ensureGroupingCriteria();

        for (final EventInfo item : data)
        {
            EventGroup group = EventGroup.Upcoming;
            if (item.getStartDate() == null)
            {
                // no start date: stays Upcoming
            }
            else if (item.getStartDate().before(mToday.getTime()))
            {
                if (!item.getStartDate().before(mPast_thisWeek))
                {
                    group = EventGroup.ThisWeek;
                }
                else if (!item.getStartDate().before(mPast_thisMonth))
                {
                    group = EventGroup.ThisMonth;
                }
                else if (!item.getStartDate().before(mPast_lastMonth))
                {
                    group = EventGroup.LastMonth;
                }
                else
                {
                    group = EventGroup.OlderEvents;
                }
            }
            else
            {
                if (!item.getStartDate().after(mCurrent_thisWeek))
                {
                    group = EventGroup.ThisWeek;
                }
                else if (!item.getStartDate().after(mCurrent_nextWeek))
                {
                    group = EventGroup.NextWeek;
                }
                else if (!item.getStartDate().after(mCurrent_thisMonth))
                {
                    group = EventGroup.ThisMonth;
                }
                else
                {
                    group = EventGroup.Upcoming;
                }
            }

            item.setEventGroup(group);
        }
    }


    /**
     * Boundaries are recomputed only on the first call or once a new day has started, meaning
     * current midnight is after the stored mToday.
     */
    private void ensureGroupingCriteria()
    {
        boolean ensureCriteria = true;
        if (mToday != null)
        {
            final Calendar calendar = getTodayAtBegin();
            if (calendar.after(mToday))
            {
                ensureCriteria = true;
            }
            else
            {
                ensureCriteria = false;
            }
        }
        if (ensureCriteria)
        {
            mToday = getTodayAtBegin();

            final Calendar todayAtBegin = getTodayAtBegin();
            final int day = todayAtBegin.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK counts Sunday as 1, so on a Wednesday (4) this moves back 3 days to
            // Sunday.
            todayAtBegin.add(Calendar.DAY_OF_MONTH, 1 - day);
            mPast_thisWeek = todayAtBegin.getTime();

            final Calendar thisMonth = getTodayAtBegin();
            thisMonth.set(Calendar.DAY_OF_MONTH, 1);
            mPast_thisMonth = thisMonth.getTime();
            // Moving the 1st of this month back one month gives the 1st of the previous month; in
            // January this is 1 December of the year before.
            thisMonth.add(Calendar.MONTH, -1);
            mPast_lastMonth = thisMonth.getTime();

            final Calendar todayAtEnd = getTodayAtEnd();
            // From the end of today, adding 7 minus the weekday reaches Saturday. A Wednesday
            // moves forward 3 days, and adding 7 more gives the following Saturday.
            todayAtEnd.add(Calendar.DAY_OF_MONTH, 7 - day);
            mCurrent_thisWeek = todayAtEnd.getTime();
            todayAtEnd.add(Calendar.DAY_OF_MONTH, 7);
            mCurrent_nextWeek = todayAtEnd.getTime();

            final Calendar currentMonth = getTodayAtEnd();
            currentMonth.set(Calendar.DAY_OF_MONTH, 1);
            currentMonth.add(Calendar.MONTH, 1);
            // The 1st of the month, plus one month, minus one day gives the last day of this month
            // at 23:59:59.999. For example, February in a non-leap year gives the 28th.
            currentMonth.add(Calendar.DAY_OF_MONTH, -1);
            mCurrent_thisMonth = currentMonth.getTime();
        }
    }


    private Calendar getTodayAtBegin()
    {
        return CalendarUtils.getTodayWithoutTime();
    }


    private Calendar getTodayAtEnd()
    {
        final Calendar todayAtEnd = CalendarUtils.getTodayWithoutTime();
        todayAtEnd.add(Calendar.DAY_OF_MONTH, 1);
        todayAtEnd.add(Calendar.MILLISECOND, -1);
        return todayAtEnd;
    }


    private Date getDateByDay(final Date date, final int day, final boolean isFirst)
    {
        // Add day, 0 is this, 1 is next, -1 is before day
        // isFirst: if true return start time like 00:00:00.000 else return end(the last) time like 23:59:59.999
        final Calendar filterDate = Calendar.getInstance(Locale.ENGLISH);
        filterDate.setTime(date);
        filterDate.set(Calendar.HOUR, 0); // AM
        filterDate.set(Calendar.HOUR_OF_DAY, 0);
        filterDate.set(Calendar.MINUTE, 0);
        filterDate.set(Calendar.SECOND, 0);
        filterDate.set(Calendar.MILLISECOND, 0);

        if (isFirst) // return first time (00:00:00.000)
        {
            filterDate.add(Calendar.DAY_OF_MONTH, day);
        }
        else
        {
            // For example, 10 May with day -1 moves 0 days to 10 May 00:00, and minus 1 ms gives 9
            // May 23:59:59.999.
            filterDate.add(Calendar.DAY_OF_MONTH, day + 1); // next day at midnight
            filterDate.add(Calendar.MILLISECOND, -1); // last day, 23:59:59.999
        }

        return filterDate.getTime();
    }
}
