/*
 * Robolectric tests of the filter screens opened from an events list. Each test optionally stores
 * the user's server-side settings, walks FilterActivity and its property screens with tap, open
 * and back, then checks the counts the filter rows show, the list that reloads after back, and the
 * settings the server received. The settings read in @Before are written back in @After, so one
 * test's choices don't change what the next one starts with.
 */
package com.cisco.android.pems.filter;

import static com.cisco.android.pems.event.EventScreens.back;
import static com.cisco.android.pems.event.EventScreens.open;
import static com.cisco.android.pems.event.EventScreens.openList;
import static com.cisco.android.pems.event.EventScreens.runStartedServices;
import static com.cisco.android.pems.event.EventScreens.serverSettings;
import static com.cisco.android.pems.event.EventScreens.storeServerSettings;
import static com.cisco.android.pems.event.EventScreens.tap;
import static com.cisco.android.pems.event.EventScreens.titles;
import static com.cisco.android.pems.event.EventScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.android.pems.R;
import com.cisco.android.pems.event.CiscoEventsActivity;
import com.cisco.android.pems.event.DistributorEventsActivity;
import com.cisco.android.pems.event.EventScreens;
import com.cisco.disti.data.constant.MenuType;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The filter screens, opened from an events list of jdoe: what they show, what they send, what the list then shows. */
@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    /**
     * Holds the user's server settings as they were before the test, for restoreServerSettings.
     */
    private JSONObject saved;

    @Before
    public void signIn() throws Exception {
        EventScreens.signIn("jdoe");
        // Read after sign-in, since the settings belong to the signed-in user.
        saved = serverSettings("jdoe");
    }

    @After
    public void restoreServerSettings() throws Exception {
        // Runs even when the test fails, so a failed test still leaves the server as it found it.
        storeServerSettings("jdoe", saved);
    }

    /** The count a row of the filter screen shows ("Any", "(2)"), as its adapter draws it. */
    private static String count(FilterActivity filter, String row) {
        // Each row's view is built through getView with no recycled view, so rows not laid out on
        // screen are read as well.
        ListView list = filter.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            // The match is on the exact row label, so "Architecture" does not match a row with any
            // other text.
            if (((TextView) view.findViewById(R.id.filter_main_item_text)).getText().toString().equals(row)) {
                return ((TextView) view.findViewById(R.id.filter_main_item_number)).getText().toString();
            }
        }
        // A missing label fails the test at once instead of returning a count for some other row.
        throw new AssertionError("no row " + row);
    }

    @Test
    public void savedChoicesShowAndAChangeIsSentAndReloadsTheList() throws Exception {
        // Three saved architecture ids make the Architecture row show "(3)" when the filter screen
        // opens.
        storeServerSettings("jdoe", new JSONObject().put("ciscoArchitectureIds", new JSONArray(Arrays.asList(1, 3, 4))));
        CiscoEventsActivity events = openList(CiscoEventsActivity.class, MenuType.CISCO_EVENT);
        events.findViewById(R.id.filter_btn).performClick();
        FilterActivity filter = open(events, FilterActivity.class);
        assertEquals("(3)", count(filter, "Architecture"));
        assertEquals("Any", count(filter, "Region"));

        tap(filter, "Architecture");
        PropertyActivity architectures = open(filter, PropertyActivity.class);
        // Tapping Collaboration turns it off, leaving two; the [1,4] sent later shows that it was
        // id 3.
        tap(architectures, "Collaboration");
        back(filter, architectures);
        assertEquals("(2)", count(filter, "Architecture"));
        // Going back from the filter screen sends the changed settings and reloads the list, once
        // started services have run.
        back(events, filter);
        runStartedServices();
        waitFor(() -> titles(events).size() == 3);
        assertEquals(Arrays.asList("Campus Switching Workshop", "Partner Summit Keynote", "Data Center Day"), titles(events));
        // The server now holds the two remaining ids in the order shown.
        assertEquals("[1,4]", serverSettings("jdoe").getJSONArray("ciscoArchitectureIds").toString());
    }

    @Test
    public void aChoiceThatReachesARecreatedScreenBeforeItsSettingsLoadIsSent() throws Exception {
        storeServerSettings("jdoe", new JSONObject().put("ciscoArchitectureIds", new JSONArray(Arrays.asList(1, 3, 4))));
        CiscoEventsActivity events = openList(CiscoEventsActivity.class, MenuType.CISCO_EVENT);
        events.findViewById(R.id.filter_btn).performClick();
        FilterActivity filter = open(events, FilterActivity.class);
        tap(filter, "Architecture");
        // The request code of the architecture picker is kept so its result can be handed to a new
        // instance of the screen.
        int request = shadowOf(filter).getNextStartedActivityForResult().requestCode;

        // the filter screen was recreated meanwhile, and the architectures picked come back before its settings are loaded
        ActivityController<FilterActivity> recreated = Robolectric.buildActivity(FilterActivity.class, filter.getIntent()).create();
        // The result arrives after create but before start and resume, before the recreated screen
        // has loaded its settings.
        recreated.get().onActivityResult(request, Activity.RESULT_OK,
                new Intent().putExtra(BasePropertyActivity.ID_SET, new HashSet<>(Arrays.asList(1L, 4L))));
        FilterActivity again = recreated.start().postCreate(null).resume().visible().get();
        // A non-null adapter means the recreated screen has finished loading its settings.
        waitFor(() -> again.getListView().getAdapter() != null);
        back(events, again);
        runStartedServices();
        waitFor(() -> titles(events).size() == 3);
        // The choice made before the settings loaded is still the one sent to the server.
        assertEquals("[1,4]", serverSettings("jdoe").getJSONArray("ciscoArchitectureIds").toString());
    }

    @Test
    public void regionTreeAndLanguageChoicesNarrowTheList() throws Exception {
        CiscoEventsActivity events = openList(CiscoEventsActivity.class, MenuType.CISCO_EVENT);
        events.findViewById(R.id.filter_btn).performClick();
        FilterActivity filter = open(events, FilterActivity.class);
        tap(filter, "Region");
        CiscoFilterRegionActivity regions = open(filter, CiscoFilterRegionActivity.class);
        // Each level opens the next: region, then sub-region, then country; back then returns
        // through the same levels in reverse.
        tap(regions, "Americas");
        CiscoFilterSubRegionActivity subRegions = open(regions, CiscoFilterSubRegionActivity.class);
        tap(subRegions, "North America");
        CiscoFilterCountryActivity countries = open(subRegions, CiscoFilterCountryActivity.class);
        tap(countries, "United States");
        back(subRegions, countries);
        back(regions, subRegions);
        back(filter, regions);
        // The Region row counts the location ids chosen after the country pick, and the server
        // later receives the same nine.
        assertEquals("(9)", count(filter, "Region"));
        tap(filter, "Language");
        CommunicationLanguagePropertyActivity languages = open(filter, CommunicationLanguagePropertyActivity.class);
        // After tapping Deutsch the Language row shows three languages, and none of the codes sent
        // contains "de".
        tap(languages, "Deutsch");
        back(filter, languages);
        assertEquals("(3)", count(filter, "Language"));
        back(events, filter);
        runStartedServices();
        waitFor(() -> titles(events).size() == 3);
        assertEquals(Arrays.asList("Campus Switching Workshop", "Collaboration Club Meetup", "Data Center Day"), titles(events));
        JSONObject sent = serverSettings("jdoe");
        assertEquals(9, sent.getJSONArray("ciscoLocationIds").length());
        JSONArray languagesSent = sent.getJSONArray("ciscoCommunicationLanguages");
        assertEquals(3, languagesSent.length());
        assertFalse(languagesSent.toString().contains("de"));
    }

    @Test
    public void noDistributorChosenListsNothingAndSaysToChooseOne() throws Exception {
        DistributorEventsActivity events = openList(DistributorEventsActivity.class, MenuType.DISTRIBUTOR_EVENT);
        events.findViewById(R.id.filter_btn).performClick();
        FilterActivity filter = open(events, FilterActivity.class);
        tap(filter, "Distributor");
        DistributorFilterRegionActivity distributors = open(filter, DistributorFilterRegionActivity.class);
        // Choosing "None" leaves no distributor selected, so the row shows "(0)".
        tap(distributors, "None");
        back(filter, distributors);
        assertEquals("(0)", count(filter, "Distributor"));
        back(events, filter);
        runStartedServices();
        TextView empty = events.findViewById(R.id.eventsContainer).findViewById(R.id.internalEmpty);
        // The list must be empty and its empty-view text shown; both are polled because the reload
        // is asynchronous.
        waitFor(() -> titles(events).isEmpty() && empty.isShown());
        assertEquals(events.getString(R.string.m025), empty.getText().toString());
        // The server received an empty list of distributor location ids.
        assertEquals(0, serverSettings("jdoe").getJSONArray("distributorLocationIds").length());
    }
}
