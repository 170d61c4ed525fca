/*
 * Robolectric tests that drive the events list screens through their UI after a sign-in. They use
 * the EventScreens helpers to open child screens, return from them and poll until background
 * loading fills the list. Each test builds a list activity, then triggers a button, a refresh
 * gesture or a broadcast, and checks the titles or section headers the list then shows against the
 * stubbed data. In the rows that titles and rows return, header rows start with "# " and event
 * rows are plain titles.
 */
package com.cisco.android.pems.event;

import static com.cisco.android.pems.event.EventScreens.back;
import static com.cisco.android.pems.event.EventScreens.dayCell;
import static com.cisco.android.pems.event.EventScreens.open;
import static com.cisco.android.pems.event.EventScreens.openList;
import static com.cisco.android.pems.event.EventScreens.returnTo;
import static com.cisco.android.pems.event.EventScreens.rows;
import static com.cisco.android.pems.event.EventScreens.runStartedServices;
import static com.cisco.android.pems.event.EventScreens.titles;
import static com.cisco.android.pems.event.EventScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.pems.R;
import com.cisco.android.pems.filter.FilterActivity;
import com.cisco.disti.data.constant.EventGroup;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.constant.MenuType;
import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.model.cache.EventFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The events lists and their calendar, from the list a signed-in user opens (stubs/data.json's events of jdoe). */
@RunWith(RobolectricTestRunner.class)
public class EventsListTest {

    @Before
    public void signIn() throws Exception {
        // Every test below assumes this user's stubbed events, so the sign-in must happen before
        // any activity is built.
        EventScreens.signIn("jdoe");
    }

    @Test
    public void newUserSeesCurrentEventsInSectionsThenPastOnesFromTheCalendar() throws Exception {
        // setup() runs create, start and resume, so the first-visit tip dialog is already showing
        // when the next line clicks its positive button.
        CiscoEventsActivity events = Robolectric.buildActivity(CiscoEventsActivity.class,
                CiscoEventsActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // First visit: the tip, then the filter, left with back.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // On a first visit the filter screen is started over the list; leaving it with back lets
        // the list load.
        back(events, open(events, FilterActivity.class));
        // Loading runs off the main thread, so the test polls until rows appear rather than
        // asserting at once.
        waitFor(() -> !rows(events).isEmpty());
        assertEquals(Arrays.asList("Campus Switching Workshop", "Security Threat Briefing", "Partner Summit Keynote",
                "Collaboration Club Meetup", "Data Center Day"), titles(events));
        // Sections in the order EventGroup gives them.
        List<String> order = new ArrayList<>(), headers = new ArrayList<>(rows(events));
        // order holds each EventGroup's header text in enum order, built with the same "# " prefix
        // the rows carry.
        for (EventGroup group : EventGroup.values()) {
            order.add("# " + events.getString(group.getResId()));
        }
        headers.removeAll(titles(events));
        // A header in first place means no event row sits above the first section.
        assertTrue(rows(events).get(0).startsWith("# "));
        List<String> sorted = new ArrayList<>(headers);
        // Sorting a copy by position in order and comparing it with headers checks that the
        // sections follow the enum order; a header missing from order gets index -1 and sorts to
        // the front.
        sorted.sort(Comparator.comparing(order::indexOf));
        assertEquals(sorted, headers);

        // The calendar opens once the month's events came in (the service's broadcast), and switches to past events.
        events.findViewById(R.id.calendar_btn).performClick();
        // The calendar button starts a service, and its work has to run before the calendar screen
        // can be opened on the next line.
        runStartedServices();
        CalendarActivity calendar = open(events, CalendarActivity.class);
        calendar.findViewById(R.id.btn_pastEvents).performClick();
        // returnTo hands the calendar's result back to the list, which then reloads with past
        // events.
        returnTo(events, calendar);
        // The reload is asynchronous, so the test waits for a past title before comparing the
        // whole list.
        waitFor(() -> titles(events).contains("Secure Access Roadshow"));
        assertEquals(Arrays.asList("Secure Access Roadshow", "Collaboration Quarterly Update", "Security Specialists Roundtable"),
                titles(events));
    }

    @Test
    public void distributorCalendarMarksDaysOfOtherMonthsAndAPickedDayListsItsEvents() throws Exception {
        // openList opens the distributor list for its menu entry and waits for its rows.
        DistributorEventsActivity events = openList(DistributorEventsActivity.class, MenuType.DISTRIBUTOR_EVENT);
        events.findViewById(R.id.calendar_btn).performClick();
        runStartedServices();
        CalendarActivity calendar = open(events, CalendarActivity.class);
        // Back to the month of Gamma Security Week, 40 days ago.
        Calendar today = Calendar.getInstance(), day = Calendar.getInstance();
        // Going back 40 days lands in the current month or in one of the two before it, depending
        // on today's date.
        day.add(Calendar.DAY_OF_MONTH, -40);
        // Month distance across years, with MONTH zero-based: today 10 Jan and 40 days back is 1
        // Dec of the year before, so (1)*12 + 0 - 11 = 1 click back.
        int months = (today.get(Calendar.YEAR) - day.get(Calendar.YEAR)) * 12 + today.get(Calendar.MONTH) - day.get(Calendar.MONTH);
        for (int i = 0; i < months; i++) {
            calendar.findViewById(R.id.previousMonth).performClick();
            // Each click loads a month; waiting for the progress view to hide keeps one load from
            // overlapping the next click.
            waitFor(() -> calendar.findViewById(R.id.progressContainer).getVisibility() == View.GONE);
        }
        // The calendar adapter for this screen and source must hold only distributor events.
        for (EventInfo e : EventCalendarAdapter.getInstance(calendar, EventSource.Distributor).getAllItems()) {
            assertEquals(e.getTitle(), EventSource.Distributor, e.getEventSource());
        }
        // dayCell finds the cell whose label is the day of the month, and its indicator shows that
        // the day has events.
        View cell = dayCell(calendar, String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.eventsIndicator).getVisibility());

        cell.performClick();
        // Picking the day returns it to the list, which then lists only that day's event.
        returnTo(events, calendar);
        waitFor(() -> titles(events).equals(Arrays.asList("Gamma Security Week")));
        ExpandableListView list = events.findViewById(R.id.eventsContainer).findViewById(android.R.id.list);
        // Flat position 0 is the group header and 1 is its first child; the id 2008 passed here
        // must come back as the detail intent's EXTRA_ID.
        list.performItemClick(list.getChildAt(1), 1, 2008);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2008, detail.getLongExtra(EventDetailActivity.EXTRA_ID, 0));
    }

    @Test
    public void sortButtonCyclesItsOrdersAndVideosViewListsEventsWithVideos() throws Exception {
        DistributorEventsActivity events = openList(DistributorEventsActivity.class, MenuType.DISTRIBUTOR_EVENT);
        List<String> toasts = new ArrayList<>();
        // Four clicks walk the whole cycle of sort orders and end back on date order.
        for (int i = 0; i < 4; i++) {
            events.findViewById(R.id.sort_btn).performClick();
            toasts.add(ShadowToast.getTextOfLatestToast());
            // The third click (i == 2) selects delivery type order, checked here while it is
            // active.
            if (i == 2) {
                // By delivery type within each section.
                ExpandableListAdapter adapter = ((ExpandableListView) events.findViewById(R.id.eventsContainer)
                        .findViewById(android.R.id.list)).getExpandableListAdapter();
                for (int g = 0; g < adapter.getGroupCount(); g++) {
                    // c starts at 1 so each child is compared with the one before it; a group with
                    // zero or one child is skipped.
                    for (int c = 1; c < adapter.getChildrenCount(g); c++) {
                        assertTrue(((EventInfo) adapter.getChild(g, c - 1)).getDeliveryTypeName()
                                .compareTo(((EventInfo) adapter.getChild(g, c)).getDeliveryTypeName()) <= 0);
                    }
                }
            }
        }
        assertEquals(Arrays.asList("Sorted by Distributor", "Sorted by Architecture", "Sorted by Delivery Type", "Sorted by Date"), toasts);

        // The view-type button switches the list to the videos view, and the title changes with
        // it.
        events.findViewById(R.id.view_type_btn).performClick();
        assertEquals("Event Videos", events.getTitle().toString());
        ListView videos = events.findViewById(R.id.videosContainer).findViewById(android.R.id.list);
        assertEquals("Alpha Tech Day", ((EventInfo) videos.getItemAtPosition(0)).getTitle());
        // The adapter count includes footer views, so subtracting them leaves exactly one event
        // with a video.
        assertEquals(1, videos.getAdapter().getCount() - videos.getFooterViewsCount());
        videos.performItemClick(videos.getChildAt(0), 0, 2001);
        assertEquals(VideoViewerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullToRefreshAndTheRefreshBroadcastReloadTheOpenList() throws Exception {
        DistributorEventsActivity events = openList(DistributorEventsActivity.class, MenuType.DISTRIBUTOR_EVENT);
        // Architecture 1 is saved in the distributor filter before the refresh, so the reload
        // lists only events that match it.
        PrefStore.Main prefs = PrefStore.main(events);
        EventFilter filter = prefs.getEventFilter(events, EventSource.Distributor);
        filter.setArchIdSet(new HashSet<>(Arrays.asList(1L)));
        prefs.saveEventFilter(events, filter, EventSource.Distributor);
        SwipeRefreshLayout swipe = events.findViewById(R.id.eventsContainer).findViewById(R.id.swipeRefresh);
        // The pull gesture ends in the layout's refresh listener (its spinner animation needs a real screen).
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Two events match architecture 1; the wait ends once the reload has replaced the rows.
        waitFor(() -> titles(events).size() == 2);
        assertEquals(Arrays.asList("Alpha Tech Day", "Gamma Cloud Networking Tour"), titles(events));

        // Widening the filter to ids 1 and 2 adds one event, and the broadcast alone, with no
        // gesture, must bring it in.
        filter.setArchIdSet(new HashSet<>(Arrays.asList(1L, 2L)));
        prefs.saveEventFilter(events, filter, EventSource.Distributor);
        LocalBroadcastManager.getInstance(events).sendBroadcast(new Intent(EventActions.ACTION_EVENTS_REFRESHED));
        waitFor(() -> titles(events).size() == 3);
        assertEquals(Arrays.asList("Alpha Security Webinar", "Alpha Tech Day", "Gamma Cloud Networking Tour"), titles(events));
    }
}
