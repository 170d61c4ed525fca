/*
 * Navigation menu sections, each with a title string and an ordered list of MenuType entries. All
 * eight MenuType constants appear, each in exactly one group.
 */
package com.cisco.disti.data.constant;

import com.cisco.android.pems.R;

public enum MenuGroup
{
    FROM_CISCO(R.string.upper_case_from_cisco, MenuType.CISCO_EVENT, MenuType.CISCO_PROMOTIONS, MenuType.DISTI_MINUTES, MenuType.CISCO_BLOG),
    FROM_DISTRIBUTOR(R.string.upper_case_from_distributors, MenuType.DISTRIBUTOR_EVENT),
    PARTNER_TOOLS(R.string.upper_case_partner_tools, MenuType.DISTRIBUTOR_LOCATOR),
    MY_ACCOUNT(R.string.upper_case_my_account, MenuType.MY_PROFILE, MenuType.SETTINGS);

    private final int titleResId;
    private final MenuType[] menuTypes;

    private MenuGroup(final int titleResId, final MenuType... menuTypes)
    {
        this.titleResId = titleResId;
        // Stores the varargs array itself, and getMenuTypes returns that same instance on every
        // call, so a change made through it is seen by every caller.
        this.menuTypes = menuTypes;
    }

    public int getTitleResId()
    {
        return titleResId;
    }

    public MenuType[] getMenuTypes()
    {
        return menuTypes;
    }
}
