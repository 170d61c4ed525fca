/*
 * Maps a condensed regional profile both to JSON, through @JSONProperty, and to the
 * regional_profiles database table, through @DBColumn, whose order values fix each column's
 * position. capabilities and logo are flagged for JSON serialization, so each one is kept as
 * serialized text in a single column rather than in a separate table. The class-level indexes
 * cover single columns and several multi-column combinations of country, name, country name and
 * accreditation number.
 */
package com.cisco.disti.data.model;

import android.provider.BaseColumns;

import com.drarerio.android.serialize.annotation.DBColumn;
import com.drarerio.android.serialize.annotation.DBIndex;
import com.drarerio.android.serialize.annotation.DBIndices;
import com.drarerio.android.serialize.annotation.DBTable;
import com.drarerio.android.serialize.annotation.JSONProperty;
import com.drarerio.android.serialize.annotation.JSONVariableType;

import java.util.ArrayList;

/**
 * SQLite can use a multi-column index only for conditions and ordering that begin at its leading
 * column. For example, the (country_id, name) index helps a query that filters on country_id and
 * sorts by name, but it does not help a query on name alone.
 */
@DBIndices({
    @DBIndex(RegionalProfileSummaryInfo.Columns._ID),
    @DBIndex(RegionalProfileSummaryInfo.Columns.COUNTRY_ID),
    @DBIndex(RegionalProfileSummaryInfo.Columns.NAME),
    @DBIndex({RegionalProfileSummaryInfo.Columns.COUNTRY_ID, RegionalProfileSummaryInfo.Columns.NAME}),
    @DBIndex({RegionalProfileSummaryInfo.Columns.NAME, RegionalProfileSummaryInfo.Columns.COUNTRY_NAME}),
    @DBIndex({RegionalProfileSummaryInfo.Columns.COUNTRY_ID, RegionalProfileSummaryInfo.Columns.NAME, RegionalProfileSummaryInfo.Columns.COUNTRY_NAME}),
    @DBIndex({RegionalProfileSummaryInfo.Columns.ACCREDITATION_NUMBER, RegionalProfileSummaryInfo.Columns.NAME})
})
@DBTable(name = RegionalProfileSummaryInfo.PATH)
public class RegionalProfileSummaryInfo {

    public static final String PATH = "regional_profiles";

    // _ID resolves to "_id" from BaseColumns, and isUnique stops two rows from sharing one profile
    // id.
    @DBColumn(isUnique = true, name = Columns._ID, order = 1)
    @JSONProperty private long id;

    // Unlike the primitive countryId and locationNumber, this is a boxed Integer, so a missing
    // accreditation number can be held as null rather than 0.
    @DBColumn(name = Columns.ACCREDITATION_NUMBER, order = 2)
    @JSONProperty private Integer accreditationNumber;

    // Holds all of the profile's capability strings in one serialized column, apart from the
    // one-row-per-capability map table.
    @DBColumn(name = Columns.CAPABILITIES, order = 3, isJSONSerialization = true)
    @JSONProperty(name = "capabilities") private ArrayList<String> capabilities;

    @DBColumn(name = Columns.COUNTRY_ID, order = 4)
    @JSONProperty private long countryId;

    @DBColumn(name = Columns.COUNTRY_NAME, order = 5)
    @JSONProperty private String countryName;

    // The UNICODE collation makes comparisons and ORDER BY on distributor names follow Unicode
    // ordering instead of raw byte order; name uses the same collation.
    @DBColumn(name = Columns.DISTRIBUTOR_NAME, order = 6, sqlCollate = "UNICODE")
    @JSONProperty private String distributorName;

    @DBColumn(name = Columns.LOCATION_NUMBER, order = 7)
    @JSONProperty private int locationNumber;

    @DBColumn(name = Columns.LOGO, order = 8, isJSONSerialization = true)
    @JSONProperty(type = JSONVariableType.Object) private LogoInfo logo;

    @DBColumn(name = Columns.NAME, order = 9, sqlCollate = "UNICODE")
    @JSONProperty private String name;

    // No collation is set on this column, so it compares by SQLite's default binary ordering.
    @DBColumn(name = Columns.NAME_ASCII, order = 10)    // ASCII version of NAME
    @JSONProperty(name = "name_ascii") private String nameASCII;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getAccreditationNumber() {
        return accreditationNumber;
    }

    public void setAccreditationNumber(Integer accreditationNumber) {
        this.accreditationNumber = accreditationNumber;
    }

    public ArrayList<String> getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(ArrayList<String> capabilities) {
        this.capabilities = capabilities;
    }

    public long getCountryId() {
        return countryId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getDistributorName() {
        return distributorName;
    }

    public void setDistributorName(String distributorName) {
        this.distributorName = distributorName;
    }

    public int getLocationNumber() {
        return locationNumber;
    }

    public void setLocationNumber(int locationNumber) {
        this.locationNumber = locationNumber;
    }

    public LogoInfo getLogo() {
        return logo;
    }

    public void setLogo(LogoInfo logo) {
        this.logo = logo;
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

    // Extending BaseColumns adds _ID ("_id") and _COUNT to these names, and the annotations above
    // refer to all of them.
    public interface Columns extends BaseColumns {
        public static final String ACCREDITATION_NUMBER = "accreditation_number";
        public static final String CAPABILITIES         = "capabilities";
        public static final String COUNTRY_ID           = "country_id";
        public static final String COUNTRY_NAME         = "country_name";
        public static final String DISTRIBUTOR_NAME     = "distributor_name";
        public static final String LOCATION_NUMBER      = "location_number";
        public static final String LOGO                 = "logo";
        public static final String NAME                 = "name";
        public static final String NAME_ASCII           = "name_ascii";
    }

    // Resolves to "regional_profiles/location_countries", a path built on the table name.
    public static final String PATH_LOCATION_COUNTRIES  = PATH + "/location_countries";
}
