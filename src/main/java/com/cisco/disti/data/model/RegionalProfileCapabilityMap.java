/*
 * Describes a database table, named by PATH, that links a regional profile id to one capability
 * string per row, so a profile with three capabilities takes three rows sharing its
 * regional_profile_id. Each column has its own index, so lookups can start from either side of the
 * link. Neither column is marked unique, so nothing here stops the same pair from being stored
 * twice.
 */
package com.cisco.disti.data.model;

import com.drarerio.android.serialize.annotation.DBColumn;
import com.drarerio.android.serialize.annotation.DBIndex;
import com.drarerio.android.serialize.annotation.DBIndices;
import com.drarerio.android.serialize.annotation.DBTable;

@DBIndices({
    @DBIndex(RegionalProfileCapabilityMap.Columns.REGIONAL_PROFILE_ID),
    @DBIndex(RegionalProfileCapabilityMap.Columns.CAPABILITY)
})
@DBTable(RegionalProfileCapabilityMap.PATH)
public class RegionalProfileCapabilityMap {

    public static final String PATH = "regional_prof_capa_map";

    @DBColumn(name = Columns.REGIONAL_PROFILE_ID)
    private long regionalProfileId;

    @DBColumn(name = Columns.CAPABILITY)
    private String capability;

    public long getRegionalProfileId() {
        return regionalProfileId;
    }

    public void setRegionalProfileId(long regionalProfileId) {
        this.regionalProfileId = regionalProfileId;
    }

    public String getCapability() {
        return capability;
    }

    public void setCapability(String capability) {
        this.capability = capability;
    }

    public interface Columns {

        public static final String REGIONAL_PROFILE_ID = "regional_profile_id";
        public static final String CAPABILITY = "capability";
    }
}
