/*
 * Node kinds for a location property tree. getEnum parses text with the same
 * exact-then-case-insensitive fallback as EventSource.getEnum and returns Unknown when nothing
 * matches.
 */
package com.cisco.disti.data.constant;

import android.text.TextUtils;

import com.cisco.analytics.Analytics;

public enum PropertyNodeType
{
    Country, SubRegion, Region, Company, Unknown;

    private static final String LOG_TAG = PropertyNodeType.class.getSimpleName();

    /**
     * Example: "Region" resolves through valueOf. "subregion" throws, logs a warning, then matches
     * SubRegion in the loop. "City" logs and returns Unknown, and null or empty input returns
     * Unknown without logging.
     */
    public static PropertyNodeType getEnum(String nodeTypeString)
    {
        PropertyNodeType nodeType = Unknown;
        if (!TextUtils.isEmpty(nodeTypeString))
        {
            try
            {
                nodeType = valueOf(nodeTypeString);
            }
            catch (Exception ex)
            {
                Analytics.logWarning(LOG_TAG, "Cannot convert to PropertyNodeType directly. (" + nodeTypeString + ")");
                for (PropertyNodeType tmpNodeType : PropertyNodeType.values())
                {
                    if (tmpNodeType.toString().equalsIgnoreCase(nodeTypeString))
                    {
                        nodeType = tmpNodeType;
                        break;
                    }
                }
            }
        }
        return nodeType;
    }
}
