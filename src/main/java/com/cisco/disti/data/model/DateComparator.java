/*
 * Orders EventInfo items by start date, ascending or descending as chosen at construction, and
 * breaks ties by title. nullSafetyCompare wraps both the item comparison and the date comparison,
 * so nulls never reach the inner comparators.
 */
package com.cisco.disti.data.model;

import com.drarerio.android.text.StringUtils;

import java.util.Calendar;
import java.util.Comparator;

/**
 * Class for sorting EventInfo by start date(as primary) and event title(as secondary).
 */

public class DateComparator implements Comparator<EventInfo> {

    private final Boolean isDescendingSort;

    public DateComparator(Boolean isDescendingSort) {
        super();
        this.isDescendingSort = isDescendingSort;
    }

    @Override
    public int compare(EventInfo lhs, EventInfo rhs) {
        // Null items sort after non-null ones, and so do items with no start date. The descending
        // flag does not move these nulls.
        return nullSafetyCompare(lhs, rhs, (l, r) -> {
            int result = nullSafetyCompare(l.getStartDate(), r.getStartDate(),
                    (left, right) -> {
                        Calendar startCal = Calendar.getInstance();
                        startCal.setTime(left);
                        Calendar endCal = Calendar.getInstance();
                        endCal.setTime(right);
                        // For example, with an earlier left date and a later right date, ascending
                        // returns a negative value and descending a positive one, which puts the
                        // later date first.
                        if (isDescendingSort)
                            return endCal.compareTo(startCal);
                        else
                            return startCal.compareTo(endCal);
                    });

            if (result == 0) {
                return StringUtils.compare(l.getTitle(), r.getTitle(), true);
            } else {
                return result;
            }
        });
    }

    private interface NullSafetyComparator<T> {
        int compare(T left, T right);
    }

    private static <T extends Object> int nullSafetyCompare(T lhs, T rhs, NullSafetyComparator<T> comparator) {
        if (lhs == null && rhs == null) {
            return 0;
        } else if (lhs == null) {
            return 1;
        } else if (rhs == null) {
            return -1;
        } else {
            return comparator.compare(lhs, rhs);
        }
    }
}
