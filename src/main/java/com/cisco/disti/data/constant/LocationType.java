/*
 * Kinds of distributor location, each with the string resource for its section heading.
 */
package com.cisco.disti.data.constant;

import com.cisco.android.pems.R;

public enum LocationType
{
    HeadQuarter(R.string.upper_case_headquarter),
    SalesOffice(R.string.upper_case_sales_office),
    DistributionLogisticCenter(R.string.upper_case_distribution_logistic_center),
    DemoCenter(R.string.upper_case_demo_center);

    /**
     * Resource id of an upper-case heading string, one per constant.
     */
    private final int headingResId;

    private LocationType(final int headingResId)
    {
        this.headingResId = headingResId;
    }

    public int getHeadingResId()
    {
        return headingResId;
    }
}
