/*
 * Suggestion row for the DistiLocator search: a named entry of some DistiLocatorSuggestionType
 * with an ASCII form of its name and with accreditation and parent flags. findMatchPositionInName
 * matches a query against that ASCII name, by prefix for Unit entries and by substring for every
 * other type.
 */
package com.cisco.disti.data.model;

import android.provider.BaseColumns;
import android.text.TextUtils;

import com.cisco.disti.data.constant.DistiLocatorSuggestionType;
import com.cisco.disti.data.service.LocalDistributorLocatorService;
import com.drarerio.android.serialize.annotation.DBColumn;

import java.util.Locale;

public class DistiLocatorSuggestion {
    public static final String PATH_REGIONS = "suggestion/regions";

    public interface Columns extends BaseColumns {
        String NAME = "name";
        String NAME_ASCII = "name_ascii";
        String TYPE = "type";
        String IS_ACCREDITATION = "is_accreditation";
        String IS_PARENT = "is_parent";
    }

    /**
     * Column positions follow the order values 1 to 6, with id in the standard _ID column. Unlike
     * Capability, id is not declared unique here.
     */
    @DBColumn(name=Columns._ID, order=1)
    private long id;

    @DBColumn(name = Columns.NAME, order=2)
    private String name;

    @DBColumn(name=Columns.NAME_ASCII, order=3)
    private String nameASCII;

    @DBColumn(name=Columns.TYPE, order=4)
    private DistiLocatorSuggestionType type;

    @DBColumn(name=Columns.IS_ACCREDITATION, order=5)
    private boolean isAccreditation;

    @DBColumn(name=Columns.IS_PARENT, order=6)
    private boolean isParent;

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

    public DistiLocatorSuggestionType getType() {
        return type;
    }

    public void setType(DistiLocatorSuggestionType type) {
        this.type = type;
    }

    public boolean isAccreditation() {
        return isAccreditation;
    }

    public void setAccreditation(boolean isPartner) {
        this.isAccreditation = isPartner;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setParent(boolean isParent) {
        this.isParent = isParent;
    }

    /**
     * Returns where query, converted to ASCII as nameASCII is, matches nameASCII, or -1 when there
     * is no match or nameASCII is null or empty. query must not be null. An empty query matches at 0.
     */
    public int findMatchPositionInName(String query) {
        query = LocalDistributorLocatorService.getASCIIString(query);

        if (TextUtils.isEmpty(this.nameASCII)) {
            return -1;
        }

        //Unit tag accept startWith, other region type tags accept contains
        if (this.type == DistiLocatorSuggestionType.Unit) {
            // Both sides are lower-cased with Locale.US, so case is ignored. For example,
            // nameASCII 'North Area' with query 'north' gives 0, while query 'area' gives -1.
            return this.nameASCII.toLowerCase(Locale.US).startsWith(query.toLowerCase(Locale.US)) ? 0 : -1;
        } else {
            // Returns the first substring position. For example, nameASCII 'North Area' with query
            // 'area' gives 6, and query 'zone' gives -1.
            return this.nameASCII.toLowerCase(Locale.US).indexOf(query.toLowerCase(Locale.US));
        }
    }
}
