package com.cisco.android.content.service.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.android.pems.event.EventScreens;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.model.EventSort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheEventsTaskLoaderTest {

    private static List<String> titles(List<EventInfo> events) {
        List<String> titles = new ArrayList<>();
        for (EventInfo e : events) {
            titles.add(e.getTitle());
        }
        return titles;
    }

    @Test
    public void shortPagesMoveTheWindowUntilNoneIsLeftAndThenPagingEnds() throws Exception {
        EventScreens.signIn("jdoe");
        CacheEventsTaskLoader past = new CacheEventsTaskLoader(RuntimeEnvironment.getApplication(), true, EventSource.Cisco, true, null, EventSort.Date);
        assertEquals(Arrays.asList("Secure Access Roadshow", "Collaboration Quarterly Update", "Security Specialists Roundtable"),
                titles(past.loadInBackground()));
        assertFalse(past.isPartialLoaded());

        CacheEventsTaskLoader current = new CacheEventsTaskLoader(RuntimeEnvironment.getApplication(), true, EventSource.Distributor, false, null, EventSort.Date);
        List<String> titles = titles(current.loadInBackground());
        // the next window's first page fills the load, so more can be loaded
        assertEquals(30, titles.size());
        assertTrue(titles.contains("Gamma Cloud Networking Tour"));
        assertTrue(current.isPartialLoaded());
    }
}
