/*
 * Orders EventInfo items by architecture name, ignoring case, and breaks ties by title with
 * StringUtils.compare.
 */
package com.cisco.disti.data.model;

import com.drarerio.android.text.StringUtils;

import java.util.Comparator;

/**
 * Class for sorting EventInfo by architecture(as primary) and event title(as secondary).
 */

public class ArchComparator implements Comparator<EventInfo> {

    @Override
    public int compare(EventInfo lhs, EventInfo rhs) {
        int result = 0;
        // Items with no architecture name sort before named ones, and two unnamed items tie, so
        // their titles decide.
        if (lhs.getArchitectureName() == null && rhs.getArchitectureName() == null) {
            result = 0;
        } else if (lhs.getArchitectureName() == null) {
            result = -1;
        } else if (rhs.getArchitectureName() == null) {
            result = 1;
        } else {
            // For example, 'Cloud' and 'cloud' give 0 here, so the title comparison below decides.
            result = lhs.getArchitectureName().compareToIgnoreCase(rhs.getArchitectureName());
        }

        if (result == 0) {
            return StringUtils.compare(lhs.getTitle(), rhs.getTitle(), true);
        } else {
            return result;
        }
    }
}
