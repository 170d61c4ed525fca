/*
 * Exercises LocalDistributorLocatorService against a small synced fixture of regions with their
 * countries, capabilities with and without a region, and five regional profiles. Every query
 * result is read as a Cursor and reduced to its name column in row order, so each assertion checks
 * the order of the rows as well as which rows come back.
 */
package com.cisco.disti.data.service;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The local locator rules: whole-table replacement by a sync, the provider's profile and suggestion queries and
 * the orders they return rows in.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDistributorLocatorServiceTest {

    /**
     * Each test starts from the rows synced in syncFixture.
     */
    private LocalDistributorLocatorService service;

    @Before
    public void syncFixture() throws Exception {
        service = new LocalDistributorLocatorService(RuntimeEnvironment.getApplication());
        // Units form two levels: ids 1 and 2 are regions with no parentId, and the others are
        // countries under them. Côte d’Ivoire has an accented letter and a curly apostrophe for
        // the folding checks below.
        service.updateUnits(new JSONArray("[{id:1,name:'Americas'},{id:101,name:'United States',parentId:1},"
                + "{id:102,name:'Canada',parentId:1},{id:2,name:'EMEA'},{id:201,name:'Germany',parentId:2},"
                + "{id:202,name:'Côte d’Ivoire',parentId:2}]"));
        // Capability 1 has no regionId and is offered everywhere. Capabilities 5 and 6 belong to
        // regions 2 and 1.
        service.updateCapabilities(new JSONArray("[{id:1,name:'Cloud Services',isAccreditation:false},"
                + "{id:5,name:'Collaboration',isAccreditation:true,regionId:2},{id:6,name:'Training',isAccreditation:false,regionId:1}]"));
        // The profiles differ in accreditationNumber, in name case and in locationCountryIds. Both
        // 801 and 805 list Canada (102) only through locationCountryIds.
        service.updateRegionalProfiles(new JSONArray("[{id:801,locationNumber:2,name:'Beta US',countryId:101,accreditationNumber:1,"
                + "distributorName:'Beta',capabilities:['Cloud Services'],locationCountryIds:[101,102]},"
                + "{id:802,locationNumber:1,name:'Zulu US',countryId:101,capabilities:['Training']},"
                + "{id:803,locationNumber:1,name:'alpha US',countryId:101,accreditationNumber:1,distributorName:'Alpha'},"
                + "{id:804,locationNumber:1,name:'Gamma US',countryId:101,accreditationNumber:2},"
                + "{id:805,locationNumber:2,name:'Delta Germany',countryId:201,capabilities:['Collaboration'],locationCountryIds:[201,102]}]"));
    }

    @Test
    public void syncReplacesEachWholeTableWithItsMapRows() throws Exception {
        // Each sync replaces its whole table. The one remaining profile row has no capabilities,
        // so the keyword Collab no longer finds Delta Germany.
        service.updateRegionalProfiles(new JSONArray("[{id:805,locationNumber:2,name:'Delta Germany',countryId:201}]"));
        service.updateUnits(new JSONArray("[{id:3,name:'APJC'}]"));

        assertEquals(asList("Delta Germany"), names(service.getRegionalProfiles(null, null, null)));
        assertEquals(asList(), names(service.getRegionalProfiles(null, null, "Collab")));
        assertEquals(asList("APJC"), names(service.getSuggestRegions(null)));
    }

    @Test
    public void profilesMatchCountryOrMappedLocationAndKeywordByAccreditationThenNameIgnoringCase() {
        // Accreditation 2 (Gamma) comes before accreditation 1, where alpha sorts before Beta with
        // case ignored. Zulu, which has no accreditation, comes last.
        assertEquals(asList("Gamma US", "alpha US", "Beta US", "Zulu US"), names(service.getRegionalProfiles(101)));
        // Country 102 matches through locationCountryIds alone, because neither profile has it as
        // countryId.
        assertEquals(asList("Beta US", "Delta Germany"), names(service.getRegionalProfiles(null, set(102L), null)));
        // A region id selects profiles whose country lies under it, and Germany is the only
        // country in region 2 with a profile.
        assertEquals(asList("Delta Germany"), names(service.getRegionalProfiles(set(2L), null, null)));
        // The keyword also matches capability names with case ignored, so Training brings in Zulu
        // US.
        assertEquals(asList("Zulu US"), names(service.getRegionalProfiles(null, set(101L), "train")));
        assertEquals(asList("alpha US"), names(service.getRegionalProfiles(null, set(101L), "Alpha")));
        // The keyword is checked against profiles, not country names, so text from Côte d’Ivoire
        // finds nothing.
        assertEquals(asList(), names(service.getRegionalProfiles(null, set(101L), "d'Ivoire")));
        // Empty region and country sets match nothing, unlike null, which puts no limit on
        // location.
        assertEquals(asList(), names(service.getRegionalProfiles(set(), set(), "US")));
    }

    @Test
    public void regionSuggestionsArePrefixMatchesUnderTheirRegion() {
        // With no keyword, each region is listed and followed by its countries in name order.
        assertEquals(asList("Americas", "Canada", "United States", "EMEA", "Côte d’Ivoire", "Germany"),
                names(service.getSuggestRegions(null)));
        // A matching country brings its region along as the row before it.
        assertEquals(asList("EMEA", "Germany"), names(service.getSuggestRegions("ger")));
        // A plain o and an ASCII apostrophe still match the accented name with its curly
        // apostrophe.
        assertEquals(asList("EMEA", "Côte d’Ivoire"), names(service.getSuggestRegions("Cote d'")));
        assertEquals(asList("EMEA", "Côte d’Ivoire"), names(service.getSuggestRegions("Côte")));
        // Region names are matched by prefix. e starts EMEA but no country name or later word, so
        // only the region returns.
        assertEquals(asList("EMEA"), names(service.getSuggestRegions("e")));
    }

    @Test
    public void distributorSuggestionsKeepToTheLocationAndCapabilitiesToItsRegion() {
        // A country picked without a keyword suggests the global capabilities and those of its region only.
        assertEquals(asList("Cloud Services", "Training"), names(service.getSuggestDistributorAndCapabilities(set(), set(101L), null)));
        // Profiles come before capabilities. g finds Gamma US in country 101 and Training from
        // region 1, and Cloud Services has no g.
        assertEquals(asList("Gamma US", "Training"), names(service.getSuggestDistributorAndCapabilities(null, set(101L), "g")));
        // Region 2 gives Delta Germany and Collaboration, and global Cloud Services also contains
        // l. Training, from region 1, is left out.
        assertEquals(asList("Delta Germany", "Cloud Services", "Collaboration"), names(service.getSuggestDistributorAndCapabilities(set(2L), null, "l")));
        // A location that matched nothing leaves the global capabilities.
        assertEquals(asList("Cloud Services"), names(service.getSuggestDistributorAndCapabilities(set(), set(), "o")));
    }

    /**
     * Builds a mutable set of ids. Called with no arguments, it gives the empty set that the
     * queries treat as a selection.
     */
    private static Set<Long> set(Long... ids) {
        return new HashSet<>(asList(ids));
    }

    /**
     * Collects the name column of each row in cursor order, then closes the cursor.
     */
    private static List<String> names(Cursor cursor) {
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        }
        cursor.close();
        return names;
    }
}
