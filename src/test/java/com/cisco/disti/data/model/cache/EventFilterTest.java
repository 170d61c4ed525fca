/*
 * Checks how an EventFilter becomes a request body and how a source's saved filter is read back.
 * The first test serialises a past-event filter with toJSONObject, then a filter with a chosen
 * month, whose date window replaces the past flag. The second saves a Distributor filter through
 * PrefStore and expects a freshly built Distributor filter to carry those sets, while a Cisco
 * filter stays empty.
 */
package com.cisco.disti.data.model.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.disti.data.constant.EventSource;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventFilterTest {

    /**
     * Robolectric's application, used as the Context for building filters and for the preference
     * store.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void everyListIsSentAndThePastFlagOnlyWithoutADateWindow() throws Exception {
        EventFilter past = EventFilter.createBuilder(EventSource.Cisco).setPastEvent(true).create(app);
        // The null entry is sent as -1, so the architecture array must hold 2 and -1. The order is
        // not fixed, so both are compared as sets.
        past.setArchIdSet(new HashSet<>(Arrays.asList(2L, null)));
        JSONObject json = past.toJSONObject(app);
        assertTrue(json.getBoolean("isPastEvent"));
        assertFalse(json.has("startDateTime"));
        JSONArray architectures = json.getJSONArray("architectureIds");
        assertEquals(new HashSet<>(Arrays.asList(2L, -1L)), new HashSet<>(Arrays.asList(architectures.getLong(0), architectures.getLong(1))));
        // Lists that were never set are still sent, as empty arrays rather than left out.
        for (String key : new String[] {"deliveryTypeIds", "communityIds", "verticalMarketIds", "communicationLanguages"}) {
            assertEquals(key, 0, json.getJSONArray(key).length());
        }

        // setSelectedDate (year, then month number) makes the JSON carry a start and an end time
        // and drop isPastEvent, even though setPastEvent(true) was also called.
        JSONObject month = EventFilter.createBuilder(EventSource.Cisco).setPastEvent(true).setSelectedDate(2028, 1).create(app).toJSONObject(app);
        assertFalse(month.has("isPastEvent"));
        // The start must sort before the end when the two are compared as strings.
        assertTrue(month.getString("startDateTime").compareTo(month.getString("endDateTime")) < 0);
    }

    @Test
    public void theSavedFilterOfASourceIsReadBackForItsRequests() throws Exception {
        // The filter is taken from the store, edited and saved back under the Distributor source.
        PrefStore.Main prefs = PrefStore.main(app);
        EventFilter filter = prefs.getEventFilter(app, EventSource.Distributor);
        filter.setDeliTypeIdSet(new HashSet<>(Arrays.asList(3L)));
        filter.setCommunicationLanguageSet(new HashSet<>(Arrays.asList("de")));
        prefs.saveEventFilter(app, filter, EventSource.Distributor);

        // create reads the saved Distributor filter, so the delivery types and languages come
        // back, and the builder's own past flag still applies on top.
        EventFilter read = EventFilter.createBuilder(EventSource.Distributor).setPastEvent(true).create(app);
        assertEquals(new HashSet<>(Arrays.asList(3L)), read.getDeliTypeIdSet());
        assertEquals(new HashSet<>(Arrays.asList("de")), read.getCommunicationLanguageSet());
        assertTrue(read.isPastEvent());
        // Filters are kept per source, so the Distributor save leaves the Cisco filter's sets
        // empty.
        assertTrue(EventFilter.createBuilder(EventSource.Cisco).create(app).getDeliTypeIdSet().isEmpty());
    }
}
