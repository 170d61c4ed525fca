/*
 * Social channels, each mapped to the icon resource shown for it.
 */
package com.cisco.disti.data.constant;

import com.cisco.android.pems.R;

public enum SocialChannelType
{
    Facebook(R.mipmap.ic_facebook),
    Twitter(R.mipmap.ic_twitter),
    Youtube(R.mipmap.ic_youtube),
    LinkedIn(R.mipmap.ic_linkedin);

    /**
     * Mipmap resource id, returned by getIconResId.
     */
    private final int iconResId;

    private SocialChannelType(final int iconResId)
    {
        this.iconResId = iconResId;
    }

    public int getIconResId()
    {
        return iconResId;
    }
}
