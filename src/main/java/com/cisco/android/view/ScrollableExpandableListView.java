/*
 * An ExpandableListView that can grow to its full content height, keep every group expanded, and
 * avoid intercepting mostly horizontal drags when its vertical scrollbar is off. Layout attributes
 * seed the expanded and always-expand flags. setAdapter and setExpanded apply those flags through
 * updateGroupExpansion, which expands the groups and swaps in a group-click listener that swallows
 * taps. When the mode is off, the caller's listener is restored.
 */
package com.cisco.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.cisco.android.pems.R;
import com.drarerio.android.view.BaseExpandableListAdapter;

@Deprecated
public class ScrollableExpandableListView extends ExpandableListView {
    /**
     * Mirrors the last value passed to setVerticalScrollBarEnabled; when false,
     * onInterceptTouchEvent tracks gesture direction.
     */
    private boolean verticalScrollbarEnabled = true;

    // Trap event in listview.
    // Horizontal swipe in viewpager won't respect vertical listview param
    private float xDistance, yDistance, lastX, lastY;

    private boolean mExpanded = false;
    private boolean mAlwaysExpandGroup = false;
    private OnGroupClickListener mGroupClickListener;
    /**
     * The caller's listener, saved while the consuming listener is installed and restored when
     * always-expand is turned off.
     */
    private OnGroupClickListener mOriginalGroupClickListener;
    /**
     * Returning true marks the click as handled, so a tap never collapses a group.
     */
    private final OnGroupClickListener mConsumeGroupClickListener = (parent, v, groupPosition, id) -> true;

    public ScrollableExpandableListView(Context context) {
        super(context);
    }

    public ScrollableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomAttrs(attrs);
    }

    public ScrollableExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomAttrs(attrs);
    }

    private void setCustomAttrs(AttributeSet attrs) {
        if (!isInEditMode() && attrs != null) {
            TypedArray styledArray = getContext().obtainStyledAttributes(attrs, R.styleable.ScrollableExpandableListView);
            mExpanded = styledArray.getBoolean(R.styleable.ScrollableExpandableListView_expanded, false);
            styledArray.recycle();
            styledArray = getContext().obtainStyledAttributes(attrs, R.styleable.ScrollableExpandableListView);
            mAlwaysExpandGroup = styledArray.getBoolean(R.styleable.ScrollableExpandableListView_alwaysExpandGroup, false);
            styledArray.recycle();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Distances add up over the whole gesture since ACTION_DOWN. For example, moves of (10,2)
        // and then (8,3) total 18 across against 5 down, so the list declines to intercept and its
        // children keep the events.
        if (!verticalScrollbarEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    xDistance = yDistance = 0f;
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float curX = event.getX();
                    float curY = event.getY();
                    xDistance += Math.abs(curX - lastX);
                    yDistance += Math.abs(curY - lastY);
                    lastX = curX;
                    lastY = curY;
                    if (xDistance > yDistance) {
                        return false;
                    }
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        super.setVerticalScrollBarEnabled(enabled);
        verticalScrollbarEnabled = enabled;
    }

    // Expand listview automatically if supposed
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // MEASURED_SIZE_MASK with AT_MOST lets every row be measured. The measured height is
            // then written into the layout params, so the parent sizes the list to all its content
            // instead of letting it scroll.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        updateGroupExpansion();
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        // Expanding also forces always-expand mode. setAlwaysExpandGroup alone only stores the
        // flag, which takes effect on the next setAdapter or setExpanded.
        mAlwaysExpandGroup = expanded;
        updateGroupExpansion();
    }

    public boolean isAlwaysExpandGroup() {
        return mAlwaysExpandGroup;
    }

    public void setAlwaysExpandGroup(boolean alwaysExpandGroup) {
        mAlwaysExpandGroup = alwaysExpandGroup;
    }

    private void updateGroupExpansion() {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (mAlwaysExpandGroup) {
            if (adapter != null) {
                if (adapter instanceof BaseExpandableListAdapter) {
                    ((BaseExpandableListAdapter) adapter).setOnDataChangedListener(() -> {
                        for (int i = 0; i < getExpandableListAdapter().getGroupCount(); i++) {
                            expandGroup(i);
                        }
                    });
                }

                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    expandGroup(i);
                }
            }

            // Skips saving the consuming listener as the original; otherwise turning the mode off
            // would keep swallowing taps.
            if (mGroupClickListener != mConsumeGroupClickListener) {
                mOriginalGroupClickListener = mGroupClickListener;
            }
            setOnGroupClickListener(mConsumeGroupClickListener);
        } else {
            if (adapter instanceof BaseExpandableListAdapter) {
                ((BaseExpandableListAdapter) adapter).setOnDataChangedListener(null);
            }

            // Restores the saved listener, which is null if always-expand was never applied.
            setOnGroupClickListener(mOriginalGroupClickListener);
        }
    }

    @Override
    public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
        // Recorded so updateGroupExpansion can tell the caller's listener apart from the consuming
        // one.
        mGroupClickListener = onGroupClickListener;
        super.setOnGroupClickListener(onGroupClickListener);
    }
}
