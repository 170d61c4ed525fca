package com.cisco.disti.data.model;

import com.drarerio.android.text.StringUtils;

import java.util.Comparator;

/**
 * Class for sorting EventInfo by delivery type(as primary) and event title(as secondary).
 */

public class DeliTypeComparator implements Comparator<EventInfo> {

    @Override
    public int compare(EventInfo lhs, EventInfo rhs) {
        // The delivery type name decides the order and the title breaks ties. Null handling for
        // both comes from StringUtils.compare.
        int result = StringUtils.compare(lhs.getDeliveryTypeName(), rhs.getDeliveryTypeName(), true);
        if (result == 0) {
            return StringUtils.compare(lhs.getTitle(), rhs.getTitle(), true);
        } else {
            return result;
        }
    }
}
