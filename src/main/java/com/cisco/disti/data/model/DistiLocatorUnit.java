/*
 * DistiLocatorUnit record mapped by annotations both to the units table and to JSON, holding an
 * id, a name, its ASCII form and an optional parent id. The class-level indexes cover id, name and
 * name_ascii, but not parent_id.
 */
package com.cisco.disti.data.model;

import android.provider.BaseColumns;

import com.drarerio.android.serialize.annotation.DBColumn;
import com.drarerio.android.serialize.annotation.DBIndex;
import com.drarerio.android.serialize.annotation.DBIndices;
import com.drarerio.android.serialize.annotation.DBTable;
import com.drarerio.android.serialize.annotation.JSONProperty;

@DBIndices({
        @DBIndex(BaseColumns._ID),
        @DBIndex(DistiLocatorUnit.Columns.NAME),
        @DBIndex(DistiLocatorUnit.Columns.NAME_ASCII),
})
@DBTable(name=DistiLocatorUnit.PATH)
public class DistiLocatorUnit {
    public static final String PATH = "units";

    public interface Columns extends BaseColumns {
        String NAME = "name";
        String NAME_ASCII = "name_ascii";
        String PARENT_ID =  "parent_id";
    }

    @DBColumn(name=Columns._ID, isUnique=true, order=1)
    @JSONProperty
    private long id;

    @DBColumn(name= Columns.NAME, order=2, sqlCollate = "UNICODE")
    @JSONProperty
    private String name;

    // Both name and name_ascii use the UNICODE collation in SQL. The JSON key for nameASCII is
    // name_ascii rather than the field name.
    @DBColumn(name=Columns.NAME_ASCII, order=3, sqlCollate = "UNICODE")
    @JSONProperty(name = "name_ascii")
    private String nameASCII;

    // parentId is a boxed Long, so a unit can hold null here, which is distinct from 0.
    @DBColumn(name=Columns.PARENT_ID, order=4)
    @JSONProperty
    private Long parentId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }
}
