/*
 * Turns pages automatically on a timer. A single Runnable posted on the view's queue moves to the
 * next page and reposts itself every delayAutoContinue ms. startSlideShow arms it after
 * delayAutoStart, and setting an adapter does the same when auto-run is on. After the show has
 * started, a touch DOWN cancels the pending turn, and UP or CANCEL reposts it after
 * delayAutoResume. Delays and flags start from defaults that XML attributes can override.
 */
package com.drarerio.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarerio.android.framework.R;

public class AutoViewPager extends ViewPager {
    // ===========================================================
    // Public Classes

    public static class Configuration {
        /** Milliseconds between starting the slide show and the first rotation */
        public int delayAutoStart;

        /** Milliseconds between pages rotation */
        public int delayAutoContinue;

        /** Milliseconds between last event and resume rotation */
        public int delayAutoResume;
    }

    // ===========================================================
    // Private Fields and Constants

    protected Configuration mConfiguration;

    /**
     * When true, each setAdapter call starts or restarts the show.
     */
    protected boolean mAutoRunSlideShow;
    /**
     * When true, going past the last page wraps back to page 0.
     */
    protected boolean mSlideShowRepeat;

    /**
     * Only startSlideShow sets this, and nothing here clears it, so pause and resume do nothing
     * until the show has been started once.
     */
    private boolean mIsSlideShowStart;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Without repeat, the index past the last page is passed to setCurrentItem unchanged.
            int pageToShow = getCurrentItem() + 1;
            if (mSlideShowRepeat) {
                PagerAdapter pagerAdapter = getAdapter();
                // With 5 pages and page 4 current, 5 >= 5 wraps to 0; when there is no adapter the
                // wrap is skipped.
                if (pagerAdapter != null && pageToShow >= pagerAdapter.getCount()) {
                    pageToShow = 0;
                }
            }
            setCurrentItem(pageToShow, true);

            // The delay is read on each tick, so changes to the configuration apply from the next
            // turn on.
            postDelayed(this, mConfiguration.delayAutoContinue);
        }
    };

    // ===========================================================
    // Constructors and Lifecycle

    public AutoViewPager(Context context) {
        super(context);
        initialize(context, null);
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mConfiguration = new Configuration();
        // Defaults in milliseconds: 5 s before the first turn, 5 s between turns, 2 s before
        // resuming after a touch.
        mConfiguration.delayAutoStart = 5000;
        mConfiguration.delayAutoContinue = 5000;
        mConfiguration.delayAutoResume = 2000;

        mAutoRunSlideShow = false;
        mSlideShowRepeat = true;
        mIsSlideShowStart = false;

        if (attrs != null) {
            TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AutoViewPager, 0, 0);
            try {
                mAutoRunSlideShow = attributeArray.getBoolean(R.styleable.AutoViewPager_autorunSlideShow, mAutoRunSlideShow);
                mSlideShowRepeat = attributeArray.getBoolean(R.styleable.AutoViewPager_slideShowRepeat, mSlideShowRepeat);
                // -1 marks a missing attribute, so only non-negative XML values replace the
                // defaults and a negative value is ignored.
                int delayAutoStart = attributeArray.getInt(R.styleable.AutoViewPager_delayAutoStart, -1);
                if (delayAutoStart >= 0) {
                    mConfiguration.delayAutoStart = delayAutoStart;
                }
                int delayAutoContinue = attributeArray.getInt(R.styleable.AutoViewPager_delayAutoContinue, -1);
                if (delayAutoContinue >= 0) {
                    mConfiguration.delayAutoContinue = delayAutoContinue;
                }
                int delayAutoResume = attributeArray.getInt(R.styleable.AutoViewPager_delayAutoResume, -1);
                if (delayAutoResume >= 0) {
                    mConfiguration.delayAutoResume = delayAutoResume;
                }
            } finally {
                attributeArray.recycle();
            }
        }
    }

    // ===========================================================
    // Getters / Setters

    public Configuration getConfiguration() {
        return mConfiguration;
    }

    /**
     * The Runnable and the start and resume methods read fields from whatever object is set here
     * at the moment they post, so a new object affects the next post only.
     */
    public void setConfiguration(final Configuration configuration) {
        mConfiguration = configuration;
    }

    // ===========================================================
    // Overrides

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);

        if (mAutoRunSlideShow) {
            startSlideShow();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Both the intercept path and the touch path feed the same handler, so one gesture can be
        // processed twice; this is harmless because pause and resume each remove the pending
        // Runnable first.
        processMotionEvent(event);

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        processMotionEvent(event);

        return super.onTouchEvent(event);
    }

    // ===========================================================
    // Public Methods

    public void startSlideShow() {
        mIsSlideShowStart = true;
        // Removing before posting keeps at most one pending turn, however often this is called.
        removeCallbacks(mScrollRunnable);
        postDelayed(mScrollRunnable, mConfiguration.delayAutoStart);
    }

    public void pauseSlideShow() {
        if (mIsSlideShowStart) {
            // Pausing only cancels the pending turn and leaves the started flag set, so a later
            // resume reposts it.
            removeCallbacks(mScrollRunnable);
        }
    }

    public void resumeSlideShow() {
        if (mIsSlideShowStart) {
            removeCallbacks(mScrollRunnable);
            // After a touch, the wait before the next turn is the resume delay and not the usual
            // delay between turns.
            postDelayed(mScrollRunnable, mConfiguration.delayAutoResume);
        }
    }

    // ===========================================================
    // Private Methods

    private void processMotionEvent(MotionEvent event) {
        int action = event.getAction();
        // Only DOWN, UP and CANCEL change the rotation. Other actions leave it as it is.
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                pauseSlideShow();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                resumeSlideShow();
                break;
            }
        }
    }
}
