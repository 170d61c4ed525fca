/*
 * Navigation menu entries, each holding a title string, an icon, an optional event entity type and
 * an Intent action string. MenuGroup arranges these entries into sections.
 * EventSource.createEventsIntent reuses createIntent for the two event entries, and DEFAULT serves
 * as its fallback.
 */
package com.cisco.disti.data.constant;

import android.content.Intent;

import com.cisco.android.pems.R;

public enum MenuType
{
    // From Cisco
    CISCO_EVENT(R.string.events, R.mipmap.ic_distributor_events, EventEntityType.CiscoEvent, "com.cisco.android.pems.intent.action.CISCO_EVENTS"),
    /**
     * Only the two event entries carry an EventEntityType; the other six pass null, so callers of
     * getEventEntityType must handle null.
     */
    CISCO_PROMOTIONS(R.string.promotions, R.mipmap.ic_promotions, null, "com.cisco.android.pems.intent.action.CISCO_PROMOTIONS"),
    DISTI_MINUTES(R.string.disti_minutes, R.mipmap.ic_video_white, null, "com.cisco.android.pems.intent.action.DISTI_MINUTES"),
    CISCO_BLOG(R.string.blogs, R.mipmap.ic_cisco_blogs, null, "com.cisco.android.pems.intent.action.BLOGS"),

    // From Distributor
    DISTRIBUTOR_EVENT(R.string.events, R.mipmap.ic_distributor_events, EventEntityType.DistributorEvent, "com.cisco.android.pems.intent.action.DISTRIBUTOR_EVENTS"),

    // Partner Tools
    DISTRIBUTOR_LOCATOR(R.string.distributor_locator, R.mipmap.ic_distributor_locator, null, "com.cisco.android.pems.intent.action.DISTRIBUTOR_LOCATOR"),

    // My account
    MY_PROFILE(R.string.my_profile, R.mipmap.ic_my_profile, null, "com.cisco.android.pems.intent.action.MY_PROFILE"),
    /**
     * Action strings are not derived from constant names: this one ends in SETTING and the blog
     * entry's ends in BLOGS. Android matches actions by exact string, so the literal is what
     * counts.
     */
    SETTINGS(R.string.settings, R.mipmap.ic_settings, null, "com.cisco.android.pems.intent.action.SETTING");

    /**
     * Returned by EventSource.createEventsIntent in its default branch.
     */
    public static final MenuType DEFAULT = MenuType.CISCO_EVENT;
    private final int titleResId;
    private final int iconResId;
    private final EventEntityType eventEntityType;
    private final String intentAction;

    public int getTitleResId()
    {
        return titleResId;
    }

    public int getIconResId()
    {
        return iconResId;
    }

    public EventEntityType getEventEntityType()
    {
        return eventEntityType;
    }

    private MenuType(final int titleResId, final int iconResId, final EventEntityType eventEntityType, final String intentAction)
    {
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.eventEntityType = eventEntityType;
        this.intentAction = intentAction;
    }

    /**
     * Builds a new Intent carrying only the action, with no component, data, extras or flags.
     * Android resolves such an implicit Intent by matching the action against declared intent
     * filters, so the string must equal a declared action exactly.
     */
    public Intent createIntent()
    {
        return new Intent(this.intentAction);
    }
}
