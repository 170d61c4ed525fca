/*
 * Image view with a checked flag that shows up in its drawable state as state_checked, so
 * state-list drawables can display it. A click toggles the flag, and an optional listener hears
 * about each real change.
 */
package com.drarerio.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

public class CheckableImageView extends AppCompatImageView implements Checkable {
    public static interface OnCheckedChangeListener {
        void onCheckedChanged(final CheckableImageView checkableView, final boolean isChecked);
    }

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean mChecked;

    private OnCheckedChangeListener mOnCheckedChangeListener;

    public CheckableImageView(Context context) {
        super(context);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra state slot is reserved because mergeDrawableStates writes state_checked into
        // free space in the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(final boolean checked) {
        // Setting the current value again returns early, so neither the drawable refresh nor the
        // listener runs.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        // This makes the view call onCreateDrawableState again, which adds or drops state_checked.
        refreshDrawableState();

        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
        }
    }

    @Override
    public boolean performClick() {
        // The toggle happens before super.performClick, so click listeners already see the new
        // state.
        toggle();
        return super.performClick();
    }

    /**
     * Only one listener is kept; passing null removes it.
     */
    public void setOnCheckedChangeListener(final OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }
}
