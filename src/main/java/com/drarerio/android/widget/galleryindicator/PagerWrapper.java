/*
 * Abstracts a pager type so the indicator can read its item count and rebind it.
 */
package com.drarerio.android.widget.galleryindicator;

public interface PagerWrapper<VP> {
    int getCount();

    void setViewPager(VP pager);
}
