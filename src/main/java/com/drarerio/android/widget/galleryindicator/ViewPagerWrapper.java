/*
 * Connects a ViewPager to a GalleryIndicator in the same way as the ViewPager2 variant, using a
 * DataSetObserver on the PagerAdapter and an OnPageChangeListener. Both onChanged and
 * onInvalidated refresh the count, and onPageSelected sets the current index. setViewPager moves
 * these registrations when the pager or its adapter changes.
 */
package com.drarerio.android.widget.galleryindicator;

import android.database.DataSetObserver;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

class ViewPagerWrapper implements PagerWrapper<ViewPager> {

    private final GalleryIndicator mGalleryIndicator;
    private ViewPager mViewPager;
    /**
     * Captured at each setViewPager call; getCount reads this adapter, not whatever the pager
     * holds now.
     */
    private PagerAdapter mPagerAdapter;

    private final DataSetObserver mMyDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            mGalleryIndicator.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();

            mGalleryIndicator.notifyDataSetChanged();
        }
    };

    /**
     * Extends SimpleOnPageChangeListener, so only onPageSelected needs overriding.
     */
    private final ViewPager.OnPageChangeListener mOnPageChangeListener =
            new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);

                    mGalleryIndicator.setCurrentIndex(position);
                }
            };

    /**
     * Setting mViewPager first makes setViewPager skip removing the listener from a previous
     * pager, while the null mPagerAdapter makes it register the observer.
     */
    ViewPagerWrapper(GalleryIndicator galleryIndicator, ViewPager viewPager) {
        mGalleryIndicator = galleryIndicator;
        mViewPager = viewPager;

        setViewPager(mViewPager);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null && mViewPager != viewPager) {
            mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        }

        mViewPager = viewPager;

        PagerAdapter pagerAdapter = mViewPager.getAdapter();
        boolean adapterChanged = mPagerAdapter != pagerAdapter;
        if (mPagerAdapter != null && adapterChanged) {
            mPagerAdapter.unregisterDataSetObserver(mMyDataSetObserver);
        }

        mPagerAdapter = pagerAdapter;
        // The observer is still registered when the adapter is unchanged
        if (mPagerAdapter != null && adapterChanged) {
            mPagerAdapter.registerDataSetObserver(mMyDataSetObserver);
        }

        // Removing before adding keeps a single registration when the same pager is bound again.
        mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    public int getCount() {
        // Returns 0 when the pager had no adapter at the last setViewPager call.
        return mPagerAdapter == null ? 0 : mPagerAdapter.getCount();
    }
}
