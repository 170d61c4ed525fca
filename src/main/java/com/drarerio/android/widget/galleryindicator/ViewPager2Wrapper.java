/*
 * Connects a ViewPager2 to a GalleryIndicator. An adapter data observer turns every change of the
 * RecyclerView adapter into notifyDataSetChanged, and a page change callback passes each selected
 * position to setCurrentIndex. setViewPager moves both registrations when the pager or its adapter
 * changes. getCount reads the adapter captured at that call.
 */
package com.drarerio.android.widget.galleryindicator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

class ViewPager2Wrapper implements PagerWrapper<ViewPager2> {

    private final GalleryIndicator mGalleryIndicator;
    private ViewPager2 mViewPager;
    /**
     * The adapter seen at the last setViewPager call. Because it is read only there, an adapter
     * set on the pager afterwards is not observed until setViewPager runs again.
     */
    private RecyclerView.Adapter mAdapter;

    /**
     * Every event, whatever its range, leads to a full recount, since the indicator needs only the
     * total.
     */
    private final RecyclerView.AdapterDataObserver mMyAdapterDataObserver =
            new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    mGalleryIndicator.notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    mGalleryIndicator.notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                    mGalleryIndicator.notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    mGalleryIndicator.notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    mGalleryIndicator.notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    mGalleryIndicator.notifyDataSetChanged();
                }
            };

    /**
     * Only selections are forwarded and scroll offsets are ignored, so the highlight moves a whole
     * slot at a time.
     */
    private final ViewPager2.OnPageChangeCallback mOnPageChangeCallback =
            new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    mGalleryIndicator.setCurrentIndex(position);
                }
            };

    /**
     * mViewPager is set before setViewPager, so that call sees the same pager and skips the
     * unregister branch. mAdapter is still null there, so the adapter observer gets registered.
     */
    ViewPager2Wrapper(GalleryIndicator galleryIndicator, ViewPager2 viewPager2) {
        mGalleryIndicator = galleryIndicator;
        mViewPager = viewPager2;

        setViewPager(mViewPager);
    }

    @Override
    public void setViewPager(ViewPager2 viewPager) {
        // A different pager is detached here; the same pager is registered again below without duplicates.
        if (mViewPager != null && mViewPager != viewPager) {
            mViewPager.unregisterOnPageChangeCallback(mOnPageChangeCallback);
        }

        mViewPager = viewPager;

        RecyclerView.Adapter adapter = mViewPager.getAdapter();
        // Adapters are compared by identity. For example, going from adapter A to B unregisters
        // from A and registers on B, while going from null to A only registers.
        boolean adapterChanged = mAdapter != adapter;
        if (mAdapter != null && adapterChanged) {
            mAdapter.unregisterAdapterDataObserver(mMyAdapterDataObserver);
        }

        mAdapter = adapter;
        // The observer is still registered when the adapter is unchanged
        if (mAdapter != null && adapterChanged) {
            mAdapter.registerAdapterDataObserver(mMyAdapterDataObserver);
        }

        mViewPager.unregisterOnPageChangeCallback(mOnPageChangeCallback);
        mViewPager.registerOnPageChangeCallback(mOnPageChangeCallback);
    }

    @Override
    public int getCount() {
        // Returns 0 when the pager had no adapter at the last setViewPager call.
        return mAdapter == null ? 0 : mAdapter.getItemCount();
    }
}
