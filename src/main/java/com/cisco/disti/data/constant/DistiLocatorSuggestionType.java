/*
 * Locator suggestion categories, each carrying the string resource used as the section header
 * above its suggestions.
 */
package com.cisco.disti.data.constant;

import com.cisco.android.pems.R;

public enum DistiLocatorSuggestionType
{
    RegionalProfile(R.string.distributors),
    Capability(R.string.capabilities),
    Unit(R.string.regions);

    /**
     * Android string resource id of the header text, read through getHeaderTextResId.
     */
    private final int headerTextResId;

    private DistiLocatorSuggestionType(final int headerTextResId)
    {
        this.headerTextResId = headerTextResId;
    }

    public int getHeaderTextResId()
    {
        return headerTextResId;
    }
}
