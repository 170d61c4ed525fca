/*
 * ViewPager for adapters implementing IZoomableImageAdapter. It hands each touch to the current
 * page's zoomable view before paging, and it resets the zoom of the neighbouring pages while a
 * page settles. setAdapter adds or removes the page-change listener depending on the adapter type.
 * onInterceptTouchEvent claims every down event, so the whole gesture reaches onTouchEvent. That
 * method offers each event to the zoomable view and falls back to ViewPager scrolling when the
 * view does not consume it.
 */
package com.drarerio.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarerio.android.widget.zoomable.IZoomableImageAdapter;
import com.drarerio.android.widget.zoomable.IZoomableImageView;

/**
 * Extension of {@link androidx.viewpager.widget.ViewPager} that supports {@link com.drarerio.android.widget.zoomable.IZoomableImageView view}s that can be zoomed, panned, and scrolled.
 */
public class ZoomableImageViewPager extends ViewPager {

    private static final String LOG_TAG = "ZoomableImageViewPager";

    /**
     * Registered only while the adapter is an IZoomableImageAdapter, which is what makes the casts
     * below hold.
     */
    private final ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // ViewPager.SCROLL_STATE_SETTLING == 2
            if (state == 2) {
                PagerAdapter adapter = getAdapter();
                if (adapter != null) {
                    // Reset the prev/next ZoomableImageView
                    int currentPage = getCurrentItem();
                    // Only the pages directly before and after the current one are reset, and the
                    // current page keeps its zoom. At page 0 of 3, prevPage is -1, so only page 1
                    // is reset.
                    int prevPage = currentPage - 1;
                    int nextPage = currentPage + 1;

                    if (prevPage >= 0) {
                        resetTransformation((IZoomableImageAdapter) adapter, prevPage);
                    }
                    if (nextPage < getAdapter().getCount()) {
                        resetTransformation((IZoomableImageAdapter) adapter, nextPage);
                    }
                }
            }
        }
    };

    public ZoomableImageViewPager(Context context) {
        super(context);
    }

    public ZoomableImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PagerAdapter adapter = getAdapter();
        int currentPosition = getCurrentItem();
        if (adapter instanceof IZoomableImageAdapter) {
            try {
                // The zoomable view gets the event first, and ViewPager scrolls only when the view
                // does not consume it. true is returned either way.
                if (!onZoomableImageViewTouchEvent(((IZoomableImageAdapter) adapter).getZoomableImageView(currentPosition), event)) {
                    super.onTouchEvent(event);
                }
                return true;
            } catch (Exception ex) {
                return false;
            }
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean superResult = false;
        // If the superclass throws, the exception is swallowed and false is returned.
        try {
            superResult = super.onInterceptTouchEvent(event);
            // Claiming every down event routes the rest of the gesture to this pager's
            // onTouchEvent instead of to the children.
            if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
                superResult = true;
            }
        } catch (Exception ex) {

        }
        return superResult;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);

        if (adapter instanceof IZoomableImageAdapter) {
            // Switching to any other adapter removes the listener, so its casts never meet another
            // adapter type.
            addOnPageChangeListener(mPageChangeListener);
        } else {
            removeOnPageChangeListener(mPageChangeListener);
        }
    }

    private void resetTransformation(IZoomableImageAdapter adapter, int position) {
        // A page with no view gives null, and that page is skipped.
        IZoomableImageView zoomableImageView = (IZoomableImageView) adapter.getZoomableImageView(position);
        if (zoomableImageView != null) {
            zoomableImageView.resetTransformation();
        }
    }

    private boolean onZoomableImageViewTouchEvent(View zoomableImageView, MotionEvent event) {
        boolean eventConsumed = false;
        if (zoomableImageView != null && event != null) {
            eventConsumed = zoomableImageView.onTouchEvent(event);
            // A down event is reported as not consumed even if the view took it.
            // ViewPager.onTouchEvent then also sees the down and can start a drag from it later.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                eventConsumed = false;
            }
        }
        return eventConsumed;
    }
}
