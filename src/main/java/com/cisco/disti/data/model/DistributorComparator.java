/*
 * Orders EventInfo items by owner company name using StringUtils.compare. Only when those names
 * compare equal does it fall back to comparing titles the same way.
 */
package com.cisco.disti.data.model;

import com.drarerio.android.text.StringUtils;

import java.util.Comparator;

/**
 * Class for sorting EventInfo by distributor(as primary) event title(as secondary).
 */

public class DistributorComparator implements Comparator<EventInfo> {

    @Override
    public int compare(EventInfo lhs, EventInfo rhs) {
        int result = StringUtils.compare(lhs.getOwnerCompanyName(), rhs.getOwnerCompanyName(), true);
        if(result == 0) {
            return StringUtils.compare(lhs.getTitle(), rhs.getTitle(), true);
        } else {
            return result;
        }
    }
}
