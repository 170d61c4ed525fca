/*
 * Detects a run of quick taps: tap returns true and calls the optional listener once the required
 * count is reached within the delay. The delay is measured from the first tap of the current run,
 * and mLastTime is not updated by later taps. With times 2 and delay 1500, taps at 0 and 1000 ms
 * succeed; taps at 0 and 2000 ms restart the count, and the second tap returns false. After a
 * success the count starts over.
 */
package com.drarerio.android.view;

import com.drarerio.android.util.OnDoneListener;

public class FastTapWatcher {
    private static final int DEFAULT_TIMES = 2;
    private static final int DEFAULT_DELAY = 1500; // msec
    /**
     * Start of the current run; null means no run is in progress.
     */
    private Long mLastTime;
    private int times;
    private int delay; // msec
    private int mCurrentTimes;
    private OnDoneListener<Void> mOnDoneListener;

    public FastTapWatcher() {
        this(DEFAULT_TIMES, DEFAULT_DELAY);
    }

    public FastTapWatcher(int times) {
        this(times, DEFAULT_DELAY);
    }

    public FastTapWatcher(int times, int delay) {
        reset();

        // At least two taps are required, and the delay cannot be negative.
        if (times <= 1) {
            throw new IllegalArgumentException("times must be more than 1.");
        }
        if (delay < 0) {
            throw new IllegalArgumentException("delay must be positive integer.");
        }

        this.times = times;
        this.delay = delay;
    }

    public boolean tap() {
        if (mLastTime == null) {
            mLastTime = System.currentTimeMillis();
        } else {
            long elapsed = System.currentTimeMillis() - mLastTime;
            // A tap after the delay starts a new run, with itself as the first tap.
            if (elapsed > delay) {
                reset();
                mLastTime = System.currentTimeMillis();
            }
        }

        mCurrentTimes++;

        // On reaching the count, the listener runs before the reset, so it sees no stale run.
        if (mCurrentTimes >= times) {
            if (mOnDoneListener != null) {
                mOnDoneListener.onDone(null);
            }

            reset();

            return true;
        }

        return false;
    }

    private void reset() {
        mCurrentTimes = 0;
        mLastTime = null;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int value) {
        times = value;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int value) {
        delay = value;
    }

    public void setOnDoneListener(
            OnDoneListener<Void> listener) {
        mOnDoneListener = listener;
    }
}
