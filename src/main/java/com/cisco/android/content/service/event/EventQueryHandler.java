/*
 * Holds a process-wide first-in-first-out queue of pending EventQuery downloads, plus an index of
 * the same queries grouped by EventSource so that one source's pending work can be dropped at
 * once. queue adds to both and starts GetCalendarEventsIntentService, which drains the queue
 * through getSize and dequeue. clearQueue removes a source's queries from both. Every change to
 * the index happens under the sEventQueryGroup lock.
 */
package com.cisco.android.content.service.event;

import android.content.Context;

import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.remote.service.EventQuery;
import com.drarerio.util.ArrayUtils;
import com.drarerio.util.LazyArrayMap;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EventQueryHandler
{
    /**
     * A concurrent queue, so getSize and the removals in clearQueue do not need the class lock.
     */
    private static final Queue<EventQuery> sQueue = new ConcurrentLinkedQueue<EventQuery>();
    /**
     * For each source, lists the queries still waiting in sQueue; queue, dequeue and clearQueue
     * keep it in step with sQueue.
     */
    private static final LazyArrayMap<EventSource, EventQuery> sEventQueryGroup = new LazyArrayMap<EventSource, EventQuery>();


    public static synchronized void queue(final Context context, final EventSource eventSource, final int size, final int expired)
    {
        final EventQuery query = new EventQuery(context, eventSource, size, expired);
        sQueue.add(query);
        synchronized (sEventQueryGroup)
        {
            sEventQueryGroup.add(query.getEventSource(), query);
        }
        GetCalendarEventsIntentService.startService(context);
    }


    /**
     * The count may change right after it is read, because queue and clearQueue can run on other
     * threads.
     */
    public static int getSize()
    {
        return sQueue.size();
    }


    static synchronized EventQuery dequeue()
    {
        final EventQuery query = sQueue.poll();
        synchronized (sEventQueryGroup)
        {
            if (query != null)
            {
                // Removes only this one query from its source's list.
                sEventQueryGroup.remove(query.getEventSource(), query);
            }
        }
        return query;
    }


    static void clearQueue(final EventSource eventSource)
    {
        synchronized (sEventQueryGroup)
        {
            final List<EventQuery> queries = sEventQueryGroup.get(eventSource);
            if (ArrayUtils.hasData(queries))
            {
                for (final EventQuery query : queries)
                {
                    // ConcurrentLinkedQueue.remove matches by equals and removes a single
                    // occurrence.
                    sQueue.remove(query);
                }
            }
            sEventQueryGroup.remove(eventSource);
        }
    }
}
