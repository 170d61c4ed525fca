/*
 * An ImageView that measures itself to keep a width:height ratio. The ratio comes from the two
 * weight attributes when both are positive, otherwise from the drawable's intrinsic size. After
 * super.onMeasure, one or both measured dimensions are rewritten depending on which measure specs
 * are EXACTLY and which layout params are MATCH_PARENT. When both specs are exact and only one
 * side is MATCH_PARENT, the chosen size is cached in mMatchParentWidth/Height. A later pass where
 * neither spec is exact reuses that cache whenever either param is MATCH_PARENT.
 */
package com.drarerio.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.drarerio.android.framework.R;

public class AspectRatioImageView extends AppCompatImageView {

    /**
     * A weight of zero or less on either side makes the ratio come from the drawable instead.
     */
    private float mWidthWeight;
    private float mHeightWeight;
    /**
     * Null until a pass with both specs exact records a MATCH_PARENT size; read back when both
     * specs are inexact.
     */
    private Integer mMatchParentWidth;
    private Integer mMatchParentHeight;

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomAttrs(attrs, defStyle);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomAttrs(attrs, 0);
    }

    /**
     * No attributes are read here, so both weights stay 0 until set.
     */
    public AspectRatioImageView(Context context) {
        super(context);
    }

    private void setCustomAttrs(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
        try {
            mWidthWeight = a.getFloat(R.styleable.AspectRatioImageView_widthRatioWeight, 0);
            mHeightWeight = a.getFloat(R.styleable.AspectRatioImageView_heightRatioWeight, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * The Integer.valueOf calls below allocate during measure; the annotation silences that lint
     * warning.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int intrinsicWidth = 0;
        int intrinsicHeight = 0;
        if (getDrawable() != null) {
            intrinsicWidth = getDrawable().getIntrinsicWidth();
            intrinsicHeight = getDrawable().getIntrinsicHeight();
            // Non-positive intrinsic sizes, such as the -1 a ColorDrawable reports, become 1 so
            // the ratio never divides by zero; -1 by -1 gives ratio 1.
            intrinsicWidth = intrinsicWidth <= 0? 1 : intrinsicWidth;
            intrinsicHeight = intrinsicHeight <= 0? 1 : intrinsicHeight;
        }

        float aspectRatio;
        if (mWidthWeight > 0 && mHeightWeight > 0) {
            aspectRatio = mWidthWeight / mHeightWeight;
        } else if (getDrawable() == null) {
            // With no weights and no drawable there is no ratio, so the superclass measurement
            // stands.
            return;
        } else {
            aspectRatio = ((float)intrinsicWidth / intrinsicHeight);
        }

        // Get the width measurement specifications
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        // AT_MOST and UNSPECIFIED both count as wrap content here.
        boolean isWidthWrapContent = widthSpecMode != MeasureSpec.EXACTLY;

        // Get the height measurement specifications
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        boolean isHeightWrapContent = heightSpecMode != MeasureSpec.EXACTLY;

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        if (isWidthWrapContent && !isHeightWrapContent) {
            // Compute our width based on the height (height stays the same so wrapping the width
            // means trying to get it as close to the given height as possible)
            int maxAvailableHeight = measuredHeight - paddingTop - paddingBottom;
            // Example: ratio 1.5, measured height 220 and padding 10 on every side gives 200
            // available, so the width is 300 plus 20 padding.
            int wrapWidth = (int)(aspectRatio * maxAvailableHeight) + paddingLeft + paddingRight;
            setMeasuredDimension(wrapWidth, measuredHeight);
        } else if (isHeightWrapContent && !isWidthWrapContent) {
            // Compute our height based on the width (width stays the same so wrapping the height
            // means trying to get it as close to the given width as possible)
            int maxAvailableWidth = measuredWidth - paddingLeft - paddingRight;
            // Example: ratio 2 with 400 of content width gives a content height of 200, plus top
            // and bottom padding.
            int wrapHeight = (int) (maxAvailableWidth / aspectRatio) + paddingTop + paddingBottom;
            setMeasuredDimension(measuredWidth, wrapHeight);
        } else if (isWidthWrapContent) {
            final boolean isWidthMatchParent = getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT;
            final boolean isHeightMatchParent = getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT;
            // The cached size is reused only if both values were recorded earlier.
            if ((isWidthMatchParent || isHeightMatchParent) && (mMatchParentWidth != null && mMatchParentHeight != null)) {
                setMeasuredDimension(mMatchParentWidth, mMatchParentHeight);
                return;
            }

            int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight;
            // The content is never grown past the drawable's intrinsic size. With weights but no
            // drawable, the intrinsic size is 0, so only the padding remains.
            maxWidth = Math.min(maxWidth, intrinsicWidth);
            maxWidth = (maxWidth < 0) ? 0 : maxWidth;

            int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom;
            maxHeight = Math.min(maxHeight, intrinsicHeight);
            maxHeight = (maxHeight < 0) ? 0 : maxHeight;

            int wrapWidth;
            int wrapHeight;
            if (isWidthMatchParent && !isHeightMatchParent) {
                // Width is the bound and height is derived; maxWidth 400 with ratio 2 gives 200.
                wrapWidth = maxWidth;
                wrapHeight = (int) (wrapWidth / aspectRatio);
            } else if (!isWidthMatchParent && isHeightMatchParent) {
                wrapHeight = maxHeight;
                wrapWidth = (int) (wrapHeight * aspectRatio);
            } else {
                // When both or neither side is MATCH_PARENT, the two sides are capped
                // independently and the ratio is not applied.
                wrapWidth = maxWidth;
                wrapHeight = maxHeight;
            }

            wrapWidth = wrapWidth + paddingLeft + paddingRight;
            wrapHeight = wrapHeight + paddingTop + paddingBottom;
            setMeasuredDimension(wrapWidth, wrapHeight);
        } else {
            // Perform the default behavior
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

            // 1. Width that keeps the aspect ratio for the given max height.
            int desiredHeight = (int) ((maxHeight - paddingTop - paddingBottom) * aspectRatio) + paddingLeft + paddingRight;

            // 2. Height that keeps the aspect ratio for the given max width.
            int desiredWidth = (int) ((maxWidth - paddingLeft - paddingRight) / aspectRatio) + paddingTop + paddingBottom;

            // Only one MATCH_PARENT side is handled; if both or neither side is MATCH_PARENT, the
            // superclass measurement stands.
            if (getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT && getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
                // Integer.valueOf(x).equals(null) is false, so the first recording always counts
                // as a change.
                boolean changed = !Integer.valueOf(maxWidth).equals(mMatchParentWidth) || !Integer.valueOf(desiredWidth).equals(mMatchParentHeight);
                mMatchParentWidth = maxWidth;
                mMatchParentHeight = desiredWidth;
                setMeasuredDimension(maxWidth, desiredWidth);
                if (changed) {
                    // A changed cache triggers another layout pass so parents re-measure with the
                    // new size.
                    requestLayout();
                }
            } else if (getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT && getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
                boolean changed = !Integer.valueOf(desiredHeight).equals(mMatchParentWidth) || !Integer.valueOf(maxHeight).equals(mMatchParentHeight);
                mMatchParentWidth = desiredHeight;
                mMatchParentHeight = maxHeight;
                setMeasuredDimension(desiredHeight, maxHeight);
                if (changed) {
                    requestLayout();
                }
            }
        }
    }

    public float getWidthWeight() {
        return mWidthWeight;
    }

    public void setWidthWeight(float widthWeight) {
        // Changing a weight does not request a layout; the new ratio applies only on the next
        // measure pass.
        this.mWidthWeight = widthWeight;
    }

    public float getHeightWeight() {
        return mHeightWeight;
    }

    public void setHeightWeight(float heightWeight) {
        this.mHeightWeight = heightWeight;
    }
}
