/*
 * Makes a paging view keep a fixed width:height ratio. The ratio is 4:3 by default, and two styled
 * float attributes can replace either weight. onMeasure lets the superclass measure first and then
 * gets a starting size for each axis from measureSize. It then derives whichever axis is not
 * EXACTLY from the other one through the ratio. Finally it sets that size on the pager and
 * remeasures every child with EXACTLY specs at the same size.
 */
package com.drarerio.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.drarerio.android.framework.R;

public class AspectRatioViewPager extends AutoViewPager {

    /**
     * Only the quotient of the two weights matters, so 16 and 9 behave the same as 32 and 18; a
     * weight of zero or below turns the ratio logic off.
     */
    private float mWidthWeight;
    private float mHeightWeight;

    public AspectRatioViewPager(Context context) {
        super(context);
        initialize(context, null);
    }

    public AspectRatioViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // Defaults are set before reading attributes so that a missing attribute keeps the 4:3
        // ratio.
        mWidthWeight = 4f;
        mHeightWeight = 3f;

        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AspectRatioViewPager, 0, 0);
        try {
            mWidthWeight = attributeArray.getFloat(R.styleable.AspectRatioViewPager_widthRatioWeight, mWidthWeight);
            mHeightWeight = attributeArray.getFloat(R.styleable.AspectRatioViewPager_heightRatioWeight, mHeightWeight);
        } finally {
            attributeArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With a non-positive weight the superclass measurement stands as is; this also keeps the
        // divisions by ratio below from producing infinity.
        if (mWidthWeight <= 0 || mHeightWeight <= 0) {
            return;
        }

        float ratio = mWidthWeight / mHeightWeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // An axis counts as free for the ratio whenever the parent did not fix it exactly, which
        // covers both AT_MOST and UNSPECIFIED.
        boolean lockWidth = (widthMode != MeasureSpec.EXACTLY);
        boolean lockHeight = (heightMode != MeasureSpec.EXACTLY);

        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        View firstChild = getChildAt(0);
        // Children are pre-measured with the pager's own specs only when at least one axis is
        // free.
        if (firstChild != null && (lockWidth || lockHeight)) {
            firstChild.measure(widthMeasureSpec, heightMeasureSpec);

            for (int i = 1; i < getChildCount(); i++) {
                // measure the other children with the same specs as the first child
                getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        // get max allowed dimensions
        int desiredWidth = measureSize(widthMeasureSpec, getMeasuredWidth(), firstChild);
        // measureSize returns the spec size on an exact axis, so the fixed side of the ratio is
        // known here.
        int desiredHeight = measureSize(heightMeasureSpec, getMeasuredHeight(), firstChild);

        // calculate dimensions to keep the configured width:height ratio
        boolean finalizeMeasurement = true;
        // Only the height is fixed, so width follows from it: ratio 4/3 with height 300 and no
        // padding gives (int)(1.333 * 300) = 400.
        if (lockWidth && !lockHeight) {
            desiredWidth = (int) (ratio * (desiredHeight - paddingTop - paddingBottom)) + paddingLeft + paddingRight;
        } else if (!lockHeight || lockWidth) {
            // Both axes fixed: the ratio is not applied and the superclass measurement is kept.
            if (!lockWidth) {
                finalizeMeasurement = false;
            } else {
                // Both axes free: the width is taken from the screen and the height is derived
                // from it; 1080 px wide at 4:3 with no padding gives a height of 810.
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                desiredWidth = displayMetrics.widthPixels;  // lock width to fill screen

                desiredHeight = (int) ((desiredWidth - paddingLeft - paddingRight) / ratio) + paddingTop + paddingBottom;
            }
        } else {
            // Only the width is fixed: width 400 with no padding at 4:3 gives (int)(400 / 1.333) =
            // 300, with the vertical padding then added back.
            desiredHeight = (int) ((desiredWidth - paddingLeft - paddingRight) / ratio) + paddingTop + paddingBottom;
        }

        if (finalizeMeasurement) {
            // finally, set the new view pager size dimension
            setMeasuredDimension(desiredWidth, desiredHeight);

            // Remeasuring with EXACTLY specs makes every page fill the pager's final size.
            if (getChildCount() > 0) {
                for (int i = 0; i < getChildCount(); i++) {
                    // apply the dimensions of this view pager to children
                    getChildAt(i).measure(
                            MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY));
                }
            }
        }
    }

    /**
     * On an exact axis this returns the spec size. Otherwise it starts from the pager's current
     * measured size when a child exists, or 0 when there is none. Under AT_MOST that value is then
     * capped at the spec size, so a measured 600 under AT_MOST 500 gives 500.
     */
    private int measureSize(int measureSpec, int size, View childView) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int measuredSize = specSize;

        if (specMode != MeasureSpec.EXACTLY) {
            measuredSize = (childView != null ? size : 0);
            if (specMode == MeasureSpec.AT_MOST) {
                measuredSize = Math.min(measuredSize, specSize);
            }
        }
        return measuredSize;
    }
}
