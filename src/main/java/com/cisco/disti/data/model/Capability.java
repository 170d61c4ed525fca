/*
 * Capability record mapped by annotations both to the capabilities table and to JSON, with an id,
 * an accreditation flag, a name, an ASCII name and a region id. The class-level annotations
 * declare indexes on id, region_id and name, and on the region_id plus name pair.
 */
package com.cisco.disti.data.model;

import android.provider.BaseColumns;

import com.drarerio.android.serialize.annotation.DBColumn;
import com.drarerio.android.serialize.annotation.DBIndex;
import com.drarerio.android.serialize.annotation.DBIndices;
import com.drarerio.android.serialize.annotation.DBTable;
import com.drarerio.android.serialize.annotation.JSONProperty;

/**
 * Besides the single-column indexes, one combined index spans region_id and then name.
 */
@DBIndices({
        @DBIndex(BaseColumns._ID),
        @DBIndex(Capability.Columns.REGION_ID),
        @DBIndex(Capability.Columns.NAME),
        @DBIndex({Capability.Columns.REGION_ID, Capability.Columns.NAME}),
})
@DBTable(Capability.PATH)
public class Capability {
    public static final String PATH = "capabilities";

    public interface Columns extends BaseColumns {
        String IS_ACCREDITATION = "is_accreditation";
        String NAME = "name";
        String NAME_ASCII = "name_ascii";
        String REGION_ID =  "region_id";
    }

    // id maps to the standard _ID column and is declared unique.
    @DBColumn(name=Columns._ID, isUnique=true, order=1)
    @JSONProperty
    private long id;

    @DBColumn(name=Columns.IS_ACCREDITATION, order=2)
    @JSONProperty
    private boolean isAccreditation = false;

    // name is compared with the UNICODE collation in SQL, while nameASCII sits beside it with the
    // default collation.
    @DBColumn(name= Columns.NAME, sqlCollate="UNICODE", order=3)
    @JSONProperty
    private String name;

    @DBColumn(name=Columns.NAME_ASCII, order=4)
    @JSONProperty(name = "name_ascii")
    private String nameASCII;

    // regionId is a boxed Long, so a record can hold null here, which is distinct from 0.
    @DBColumn(name=Columns.REGION_ID, order=5)
    @JSONProperty
    private Long regionId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isAccreditation() {
        return isAccreditation;
    }

    public void setAccreditation(boolean isAccreditation) {
        this.isAccreditation = isAccreditation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameASCII() {
        return nameASCII;
    }

    public void setNameASCII(String nameASCII) {
        this.nameASCII = nameASCII;
    }

    public Long getRegionId() {
        return regionId;
    }

    public void setRegionId(Long regionId) {
        this.regionId = regionId;
    }
}
