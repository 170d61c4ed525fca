/*
 * Clips everything the children of this FrameLayout draw to a rounded rectangle the size of the
 * view. The radius is fixed at construction. It starts as a default of 8 dp converted to pixels,
 * and the radius styleable attribute overrides it when the XML, the style or the theme sets one.
 * The clip is then applied in dispatchDraw before every pass over the children.
 */
package com.drarerio.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.drarerio.android.framework.R;

/**
 * A rounded corner layout.
 * <p/>
 * Example:
 * <pre class="prettyprint">
 * {@code
 * <com.drarerio.android.widget.RoundCornerLayout
 *     xmlns:android="http://schemas.android.com/apk/res/android"
 *     android:layout_width="match_parent"
 *     android:layout_height="wrap_content"
 *     android:background="@drawable/background_card">
 *
 *     <!-- CHILD LAYOUT GOES HERE -->
 *
 * </com.drarerio.android.widget.RoundCornerLayout>
 * }
 * </pre>
 */
public class RoundCornerLayout extends FrameLayout {

    /**
     * Default radius in dp. initialize multiplies it by the display density, so at density 2.0 it
     * becomes 16 px.
     */
    private static final float DEFAULT_CORNER_RADIUS = 8.0f;

    /**
     * Reused on every draw instead of allocating a new Path, which is why it is reset before each
     * use.
     */
    private final Path path = new Path();
    private float mRadius;

    public RoundCornerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs, defStyle, 0);
    }

    public RoundCornerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(attrs, defStyleAttr, defStyleRes);
    }

    public RoundCornerLayout(Context context) {
        this(context, null);
    }

    public RoundCornerLayout(Context context, AttributeSet attrs) {
        // The two-argument constructor goes through the themed default style, so
        // roundCornerLayoutStyle in a theme can supply the radius.
        this(context, attrs, R.attr.roundCornerLayoutStyle);
    }

    private void initialize(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mRadius = DEFAULT_CORNER_RADIUS * getContext()
                .getResources()
                .getDisplayMetrics().density;

        TypedArray attributes = getContext()
                .getTheme()
                .obtainStyledAttributes(attrs, R.styleable.RoundCornerLayout, defStyleAttr, defStyleRes);

        // getDimension returns pixels. The density-scaled default is kept when no radius attribute
        // is set.
        mRadius = attributes.getDimension(R.styleable.RoundCornerLayout_radius, mRadius);
        attributes.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rebuilt every frame from the current width and height, so the clip follows size changes.
        // The layout's own background is drawn before dispatchDraw and is therefore not clipped.
        path.reset();
        path.addRoundRect(
                new RectF(0, 0, getWidth(), getHeight()),
                mRadius, mRadius, Path.Direction.CW);
        // The clip must be set before super.dispatchDraw so the children draw inside the rounded
        // path.
        canvas.clipPath(path);

        super.dispatchDraw(canvas);
    }

}
