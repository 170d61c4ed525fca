/*
 * Four quarterly promotion periods, each tied to its own thumbnail image resource.
 */
package com.cisco.disti.data.constant;

import com.cisco.android.pems.R;

public enum PromotionPeriod
{
    Q1(R.mipmap.thumbnail_q1),
    Q2(R.mipmap.thumbnail_q2),
    Q3(R.mipmap.thumbnail_q3),
    Q4(R.mipmap.thumbnail_q4);

    /**
     * Mipmap resource id of the quarter's thumbnail, returned by getImageResId.
     */
    private final int imageResId;

    private PromotionPeriod(final int imageResId)
    {
        this.imageResId = imageResId;
    }

    public int getImageResId()
    {
        return imageResId;
    }
}
