/*
 * Two event sources, each bound to an event entity type, a page title string and a placeholder
 * image, and each able to build the Intent that opens its events screen by delegating to MenuType.
 * getEnum turns a string into a constant by trying an exact name match first, then a
 * case-insensitive match, and falls back to DEFAULT. getValue and getDefaultValue implement
 * EnumGenericParser, with the constant name as the serialized value.
 */
package com.cisco.disti.data.constant;

import android.content.Intent;
import android.text.TextUtils;

import com.cisco.analytics.Analytics;
import com.cisco.android.pems.R;
import com.drarerio.android.serialize.parser.EnumGenericParser;

public enum EventSource implements EnumGenericParser<EventSource, String>
{
    Distributor(EventEntityType.DistributorEvent, R.string.distributor_events, R.mipmap.distributor_events_placeholder),
    Cisco(EventEntityType.CiscoEvent, R.string.cisco_events, R.mipmap.cisco_events_placeholder);

    private static final String LOG_TAG = EventSource.class.getSimpleName();

    /**
     * Returned by getEnum for null, empty or unmatched input, and by getDefaultValue.
     */
    public static final EventSource DEFAULT = Cisco;

    private final EventEntityType eventEntityType;
    private final int pageTitleResId;
    private final int eventsPlaceHolderResId;

    public EventEntityType getEventEntityType()
    {
        return eventEntityType;
    }

    public int getPageTitleResId()
    {
        return pageTitleResId;
    }

    public int getEventsPlaceHolderResId()
    {
        return eventsPlaceHolderResId;
    }

    private EventSource(final EventEntityType eventEntityType, final int pageTitleResId, final int eventsPlaceHolderResId)
    {
        this.eventEntityType = eventEntityType;
        this.pageTitleResId = pageTitleResId;
        this.eventsPlaceHolderResId = eventsPlaceHolderResId;
    }

    /**
     * Each source maps to the MenuType carrying the matching event entity type, and the returned
     * Intent holds that MenuType's action string; the default branch is reached only if a constant
     * is added without its own case.
     */
    public Intent createEventsIntent()
    {
        switch (this)
        {
            case Distributor:
                return MenuType.DISTRIBUTOR_EVENT.createIntent();
            case Cisco:
                return MenuType.CISCO_EVENT.createIntent();
            default:
                return MenuType.DEFAULT.createIntent();
        }
    }

    @Override
    public String getValue()
    {
        return this.name();
    }

    @Override
    public EventSource getDefaultValue()
    {
        return DEFAULT;
    }

    /**
     * Example: "Distributor" matches valueOf directly. "distributor" makes valueOf throw
     * IllegalArgumentException, logs a warning, then matches in the loop. "foo" logs a warning and
     * stays DEFAULT. Null or empty input skips both steps and returns DEFAULT.
     */
    public static EventSource getEnum(final String eventSourceStr)
    {
        EventSource eventSource = DEFAULT;
        if (!TextUtils.isEmpty(eventSourceStr))
        {
            try
            {
                eventSource = valueOf(eventSourceStr);
            }
            catch (Exception ex)
            {
                Analytics.logWarning(LOG_TAG, "Cannot convert to EventSource directly. (" + eventSourceStr + ")");
                // toString() is not overridden here, so it equals name(), and this loop differs
                // from valueOf only in ignoring case.
                for (EventSource tmpEventSource : EventSource.values())
                {
                    if (tmpEventSource.toString().equalsIgnoreCase(eventSourceStr))
                    {
                        eventSource = tmpEventSource;
                        break;
                    }
                }
            }
        }
        return eventSource;
    }
}
