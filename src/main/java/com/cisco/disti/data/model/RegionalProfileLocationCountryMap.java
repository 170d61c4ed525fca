/*
 * Describes a database table, named by PATH, that pairs a regional profile id with one location
 * country id per row, so a profile listed in four countries takes four rows. Both columns are
 * plain longs, each with its own index, so rows can be found by profile or by country. Its
 * regional_profile_id column name matches the one used by the capability map table.
 */
package com.cisco.disti.data.model;

import com.drarerio.android.serialize.annotation.DBColumn;
import com.drarerio.android.serialize.annotation.DBIndex;
import com.drarerio.android.serialize.annotation.DBIndices;
import com.drarerio.android.serialize.annotation.DBTable;

@DBIndices({
    @DBIndex(RegionalProfileLocationCountryMap.Columns.REGIONAL_PROFILE_ID),
    @DBIndex(RegionalProfileLocationCountryMap.Columns.LOCATION_COUNTRY_ID)
})
@DBTable(name = RegionalProfileLocationCountryMap.PATH)
public class RegionalProfileLocationCountryMap {

    public static final String PATH = "regional_prof_loca_country_map";

    @DBColumn(name = Columns.REGIONAL_PROFILE_ID)
    private long regionalProfileId;

    @DBColumn(name = Columns.LOCATION_COUNTRY_ID)
    private long locationCountryId;

    public long getRegionalProfileId() {
        return regionalProfileId;
    }

    public void setRegionalProfileId(long regionalProfileId) {
        this.regionalProfileId = regionalProfileId;
    }

    public long getLocationCountryId() {
        return locationCountryId;
    }

    public void setLocationCountryId(long locationCountryId) {
        this.locationCountryId = locationCountryId;
    }

    public interface Columns {
        public static final String REGIONAL_PROFILE_ID  = "regional_profile_id";
        public static final String LOCATION_COUNTRY_ID  = "location_country_id";

    }
}
