/*
 * Checks that RegionOwnerFilter keeps the selected distributor companies in preferences, counts
 * them two ways, and removes the stored entry when the selection is cleared. The singleton is
 * cleared and fetched again, so the second instance must read what the first one saved.
 */
package com.cisco.disti.data.model.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.disti.data.constant.EventEntityType;
import com.cisco.disti.data.constant.PropertyNodeType;
import com.cisco.disti.data.model.EventProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegionOwnerFilterTest {

    /**
     * Builds a leaf Company node. Two nodes may share an id while having different unique ids,
     * which the count checks rely on.
     */
    private static EventProperty company(long id, String uniqueId) {
        EventProperty node = new EventProperty();
        node.setId(id);
        node.setUniqueId(uniqueId);
        node.setNodeType(PropertyNodeType.Company);
        node.setLeafNode(true);
        return node;
    }

    @Test
    public void selectionsPersistPerSourceCountCompaniesOnceAndAnEmptyOneIsForgotten() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        RegionOwnerFilter filter = RegionOwnerFilter.getInstance(app);
        filter.setSelectedEventDistributors(new ArrayList<>(Arrays.asList(
                company(501, "D501-101"), company(501, "D501-201"), company(502, "D502-201"))));
        // getCount counts all three selected nodes, while getDistributorCount counts the distinct
        // ids 501 and 502, giving 2.
        assertEquals(3, filter.getCount(EventEntityType.DistributorEvent));
        assertEquals(2, filter.getDistributorCount());

        // Dropping the singleton forces getInstance to load the selection from preferences again.
        RegionOwnerFilter.clearInstance();
        RegionOwnerFilter reloaded = RegionOwnerFilter.getInstance(app);
        assertEquals(new HashSet<>(Arrays.asList("D501-101", "D501-201", "D502-201")),
                new HashSet<>(reloaded.getUniqueIds(EventEntityType.DistributorEvent)));
        // Nothing was selected for Cisco events, so their count is zero.
        assertEquals(0, reloaded.getCount(EventEntityType.CiscoEvent));

        Date before = new Date();
        // The short sleep puts the clear strictly after before, so the change timestamp must
        // compare as later.
        Thread.sleep(5);
        // A null selection removes the stored list key instead of saving an empty list, and it
        // records the filter change time for distributor events.
        reloaded.setSelectedEventDistributors(null);
        assertFalse(PrefStore.main(app).contains("selected_company_list"));
        assertTrue(PrefStore.main(app).getFilterChangedTimestamp(EventEntityType.DistributorEvent).after(before));
    }
}
