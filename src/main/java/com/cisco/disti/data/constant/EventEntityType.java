/*
 * Two event entity kinds, each flagging whether a region filter applies to events of that kind.
 */
package com.cisco.disti.data.constant;

public enum EventEntityType
{
    CiscoEvent(true),
    DistributorEvent(false);

    /**
     * Set true only for CiscoEvent; DistributorEvent passes false.
     */
    private final boolean useRegionFilter;

    private EventEntityType(final boolean useRegionFilter)
    {
        this.useRegionFilter = useRegionFilter;
    }

    public boolean isUseRegionFilter()
    {
        return useRegionFilter;
    }
}
