/*
 * Sorts the same four EventInfo fixtures with each comparator and compares the resulting title
 * order. Two fixtures share start 2000, one starts at 1000 and one has no date. Name fields mix
 * upper and lower case and include nulls. sorted copies them into a new list in the fixed order
 * MEETUP, UNDATED, BRIEFING, KEYNOTE before sorting, so every comparator starts from the same
 * input.
 */
package com.cisco.disti.data.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class EventComparatorsTest {

    private static EventInfo event(String title, Long start, String architecture, String deliveryType, String company) {
        EventInfo event = new EventInfo();
        event.setTitle(title);
        event.setStartDate(start == null ? null : new Date(start));
        event.setArchitectureName(architecture);
        event.setDeliveryTypeName(deliveryType);
        event.setOwnerCompanyName(company);
        return event;
    }

    private static final EventInfo MEETUP = event("meetup", 2000L, "security", "Webinar", "Beta Supply");
    private static final EventInfo BRIEFING = event("Briefing", 2000L, null, "In Person", null);
    private static final EventInfo KEYNOTE = event("Keynote", 1000L, "Collaboration", "In Person", "alpha distribution");
    private static final EventInfo UNDATED = event("Undated", null, "Data Center", null, "Beta Supply");

    private static List<String> sorted(Comparator<EventInfo> comparator) {
        List<EventInfo> events = new ArrayList<>(Arrays.asList(MEETUP, UNDATED, BRIEFING, KEYNOTE));
        events.sort(comparator);
        List<String> titles = new ArrayList<>();
        for (EventInfo e : events) {
            titles.add(e.getTitle());
        }
        return titles;
    }

    @Test
    public void dateOrderFollowsTheListWithUndatedEventsLastAndTitlesBreakingTies() {
        // With false, KEYNOTE at 1000 comes before the two events at 2000, which tie and go by
        // title, Briefing before meetup. With true, the 2000 pair comes first and KEYNOTE follows.
        // UNDATED is last in both orders.
        assertEquals(Arrays.asList("Keynote", "Briefing", "meetup", "Undated"), sorted(new DateComparator(false)));
        assertEquals(Arrays.asList("Briefing", "meetup", "Keynote", "Undated"), sorted(new DateComparator(true)));
    }

    @Test
    public void architectureDistributorAndDeliveryTypeOrdersIgnoreCaseWithMissingNamesFirst() {
        // By architecture, BRIEFING's null comes first, then Collaboration, Data Center and
        // security. By company, the null comes first, and "alpha distribution" before "Beta
        // Supply" shows case is ignored. By delivery type, UNDATED's null leads, the two "In
        // Person" events follow, and Webinar is last.
        assertEquals(Arrays.asList("Briefing", "Keynote", "Undated", "meetup"), sorted(new ArchComparator()));
        assertEquals(Arrays.asList("Briefing", "Keynote", "meetup", "Undated"), sorted(new DistributorComparator()));
        assertEquals(Arrays.asList("Undated", "Briefing", "Keynote", "meetup"), sorted(new DeliTypeComparator()));
    }
}
