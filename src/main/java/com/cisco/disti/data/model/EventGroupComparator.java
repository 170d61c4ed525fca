package com.cisco.disti.data.model;

import com.cisco.disti.data.constant.EventGroup;

import java.util.Comparator;

/**
 * Class for sorting EventGroup according to order.
 */
public class EventGroupComparator implements Comparator<EventGroup> {

    @Override
    public int compare(EventGroup lhs, EventGroup rhs) {
        // Lower order values sort first, and equal orders compare as equal.
        return lhs.getOrder() - rhs.getOrder();
    }
}
