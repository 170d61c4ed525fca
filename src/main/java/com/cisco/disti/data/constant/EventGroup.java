/*
 * Time buckets for grouping events, each with an explicit sort position and an upper-case header
 * string resource.
 */
package com.cisco.disti.data.constant;

import com.cisco.android.pems.R;

public enum EventGroup
{
    ThisWeek(0, R.string.upper_case_this_week),
    NextWeek(1, R.string.upper_case_next_week),
    ThisMonth(2, R.string.upper_case_this_month),
    Upcoming(3, R.string.upper_case_upcoming),
    LastMonth(4, R.string.upper_case_last_month),
    OlderEvents(5, R.string.upper_case_older_events);

    /**
     * Positions run 0 to 5 and follow declaration order, but they are stored apart from ordinal(),
     * so moving a constant's declaration does not change its sort position.
     */
    private final int order;
    private final int resId;

    private EventGroup(final int order, final int resId)
    {
        this.order = order;
        this.resId = resId;
    }

    public int getOrder()
    {
        return order;
    }

    public int getResId()
    {
        return resId;
    }
}
