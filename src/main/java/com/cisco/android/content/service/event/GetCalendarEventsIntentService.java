/*
 * Drains EventQueryHandler's pending queries on the IntentService worker thread and hands each one
 * to a shared static ThreadPoolExecutor, so several downloads run in parallel. Each
 * GetEventsRunnable pages through EventService MAX_FETCH_SIZE events at a time. It stops on a
 * short, empty or failing page, merges what it collected into the EventCalendarAdapter for the
 * query's source, and sends ACTION_EVENTS_REFRESHED as a local broadcast. A task whose query fails
 * validateQuery after a page stops without merging or broadcasting. ignoreRunningTasks drops a
 * source's queued queries and calls EventQuery.setupUUID for it.
 */
package com.cisco.android.content.service.event;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cisco.android.pems.event.EventActions;
import com.cisco.android.pems.event.EventCalendarAdapter;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.model.EventSort;
import com.cisco.disti.data.remote.service.EventQuery;
import com.cisco.disti.data.remote.service.EventService;
import com.drarerio.util.ArrayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * An {@link IntentService} to process Pending {@link EventQuery} download requests. The IntentService calls
 * {@code onHandleIntent(Intent)} on a worker thread as needed and stops the service as appropriate.
 */
public class GetCalendarEventsIntentService extends IntentService
{
    private static final String              LOG_TAG                 = GetCalendarEventsIntentService.class.getSimpleName();

    private static final long                KEEP_ALIVE_TIME         = 1;
    private static final TimeUnit            KEEP_ALIVE_TIME_UNIT    = TimeUnit.SECONDS;
    private static final int                 NUMBER_OF_CORES         = Runtime.getRuntime().availableProcessors();
    /**
     * Pool sizes scale with the processor count; on 4 cores this gives 16 core threads and a
     * maximum of 32. Tasks wait in workQueue when the core threads are busy.
     */
    private static final int                 CORE_POOL_SIZE          = NUMBER_OF_CORES * 4;
    private static final int                 MAXIMUM_POOL_SIZE       = NUMBER_OF_CORES * 8;
    private static final int                 MAX_FETCH_SIZE          = 100;

    private static final BlockingQueue<Runnable>   workQueue         = new LinkedBlockingQueue<Runnable>();
    private static final ThreadPoolExecutor   threadPoolExecutor    = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, workQueue);


    /**
     * Starts the service; a running service handles each extra start in turn and drains the
     * queue again.
     */
    public static synchronized void startService(final Context context)
    {
        final Intent intent = new Intent(context, GetCalendarEventsIntentService.class);
        context.startService(intent);
    }


    public GetCalendarEventsIntentService()
    {
        super(LOG_TAG);
    }


    @Override
    protected void onHandleIntent(final Intent intent)
    {
        // One intent drains everything pending, so a later start intent may find the queue already
        // empty and return at once.
        while (EventQueryHandler.getSize() > 0)
        {
            final EventQuery query = EventQueryHandler.dequeue();
            synchronized (threadPoolExecutor)
            {
                threadPoolExecutor.execute(new GetEventsRunnable(getApplicationContext(), query));
            }
        }
    }


    public static void ignoreRunningTasks(final EventSource eventSource)
    {
        EventQueryHandler.clearQueue(eventSource);
        EventQuery.setupUUID(eventSource);
    }

    private class GetEventsRunnable implements Runnable
    {
        private final WeakReference<Context> mWeakContext;
        private final EventQuery mQuery;


        GetEventsRunnable(final Context context, final EventQuery query)
        {

            // Only a weak reference to the application context is kept; if it has been collected,
            // run does nothing.
            mWeakContext = new WeakReference<Context>(context.getApplicationContext());
            mQuery = query;
        }


        @Override
        public void run()
        {
            final Context context = mWeakContext.get();
            if (context == null)
            {
                return;
            }

            // A query that is already invalid is neither fetched nor broadcast.
            if (!mQuery.validateQuery(context))
            {
                return;
            }

            final EventService service = new EventService(context);
            final ArrayList<EventInfo> results = new ArrayList<EventInfo>();
            ArrayList<EventInfo> page = null;

            boolean isCancelled = false;
            try
            {
                int offset = 0;
                do
                {
                    // The offset grows by each page's size. For example, pages of 100, 100 and 37
                    // are read at offsets 0, 100 and 200, the short last page ends the loop, and
                    // 237 events are collected.
                    page = service.getEvents(mQuery, offset, MAX_FETCH_SIZE, EventSort.Date);

                    // Checked after each page; the cancelled flag tells the finally block to skip
                    // both the merge and the broadcast.
                    if (!mQuery.validateQuery(context))
                    {
                        isCancelled = true;
                        break;
                    }

                    if (!ArrayUtils.isNullOrEmpty(page))
                    {
                        results.addAll(page);
                        final int size = page.size();
                        if (size < MAX_FETCH_SIZE)
                        {
                            break;
                        }
                        offset += size;
                    }
                } while (!ArrayUtils.isNullOrEmpty(page));
            }
            catch (final Exception e)
            {
                // stop paging; whatever was loaded is still merged below
            }
            finally
            {
                // The broadcast goes out even when nothing was fetched or a page failed, so
                // listeners refresh in every case except cancellation.
                if (!isCancelled)
                {
                    if (ArrayUtils.hasData(results))
                    {
                        EventCalendarAdapter.getInstance(getApplicationContext(), mQuery.getEventSource()).mergeData(results);
                    }

                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EventActions.ACTION_EVENTS_REFRESHED));
                }
            }
        }
    }
}
