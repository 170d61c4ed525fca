/*
 * Draws a stroked arc as a circular progress indicator, with the start and sweep given as
 * fractions of a full turn measured from the top. All drawing data lives in a
 * CircularProgressState that also serves as the ConstantState: the paint, the oval, the angles,
 * the sizing configuration and the tint. Copies made through newDrawable each get their own copy
 * of that state. On a size or configuration change, the stroke width, padding and oval are scaled
 * from the configuration's reference diagonal to the shorter side of the new area.
 */
package com.drarerio.android.graphics.drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Provides the circular progress drawable.
 */
public class CircularProgressDrawable extends Drawable {

    /**
     * Canvas angles start at three o'clock and run clockwise, so -90 puts progress 0 at twelve
     * o'clock.
     */
    private static final float START_ANGEL_OFFSET = -90f;
    public static final float DEFAULT_PROGRESS_SIZE_DP = 48;

    public static final float DEFAULT_STROKE_WIDTH_DP = 4;
    public static final float DEFAULT_PADDING_DP = 3;

    private final CircularProgressState mState;

    private ColorFilter mColorFilter = null;
    private PorterDuffColorFilter mTintFilter = null;


    public CircularProgressDrawable(final float width, final float height) {
        this(new CircularProgressState());
        this.recalculateProperties(width, height);
    }

    public CircularProgressDrawable(final float width, final float height, final float strokeWidth, final float diameter) {
        this(new CircularProgressState());
        this.recalculateProperties(width, height, strokeWidth, diameter);
    }

    private CircularProgressDrawable(final CircularProgressState state) {
        mState = state;
    }

    @Override
    public void setAlpha(final int alpha) {
        mState.mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        // Compared by reference. The filter reaches the paint only in draw, so invalidating is all
        // that is needed here.
        if (cf != mColorFilter) {
            mColorFilter = cf;
            invalidateSelf();
        }
    }

    /**
     * Sets the whole ARGB value, so it also replaces any alpha given earlier through setAlpha.
     */
    public void setColor(final int color) {
        mState.mPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void setTintList(final ColorStateList tint) {
        mState.mTint = tint;
        mTintFilter = updateTintFilter(tint, mState.mTintMode);
        invalidateSelf();
    }

    @Override
    public void setTintMode(final PorterDuff.Mode tintMode) {
        mState.mTintMode = tintMode;
        mTintFilter = updateTintFilter(mState.mTint, tintMode);
        invalidateSelf();
    }

    public void setStartProgress(final float normalizedProgress) {
        // For example, 0.25 gives -90 + 90 = 0, so the arc starts at three o'clock. No
        // invalidation is requested here, so the new angle appears on the next draw.
        mState.mStartAngel = START_ANGEL_OFFSET + normalizedProgress * 360f;
    }

    public float getStartProgress() {
        return (mState.mStartAngel - START_ANGEL_OFFSET) / 360f;
    }

    public void setProgress(final float normalizedProgress) {
        // A value of 0.5 gives a 180 degree sweep. The value is not clamped to the 0 to 1 range.
        mState.mSweepAngel = normalizedProgress * 360f;
    }

    public float getProgress() {
        return mState.mSweepAngel / 360f;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);

        final float w = bounds.width();
        final float h = bounds.height();
        recalculateProperties(w, h);
        // recalculateProperties places the oval around the centre of a w x h area at the origin,
        // so the oval is shifted here to the bounds' position.
        mState.mOvalRect.offset(bounds.left, bounds.top);
    }

    /**
     * Records the drawable's current changing configurations on the state before returning it.
     */
    @Override
    public ConstantState getConstantState() {
        // The returned state is the live one; newDrawable gives each new drawable its own copy
        // of paint, angles and oval.
        mState.mChangingConfigurations = getChangingConfigurations();
        return mState;
    }

    @Override
    public void draw(final Canvas canvas) {
        final RectF rect = mState.mOvalRect;
        final float startAngel = mState.mStartAngel;
        final float sweepAngel = mState.mSweepAngel;
        final Paint paint = mState.mPaint;

        // An explicit color filter takes precedence; the tint filter is used only while no color
        // filter is set.
        final ColorFilter colorFilter = mColorFilter == null ? mTintFilter : mColorFilter;
        paint.setColorFilter(colorFilter);
        canvas.drawArc(rect, startAngel, sweepAngel, false, paint);
    }

    /**
     * Sizes the oval against an area at the origin. Unlike onBoundsChange, it does not shift the
     * oval by the bounds' left and top.
     */
    public void updateDimensions(final float w, final float h) {
        this.recalculateProperties(w, h);
    }

    public void updateDimensions(final float w, final float h, final Configurations configurations) {
        mState.mConfigurations = configurations;
        this.recalculateProperties(w, h);
    }

    /**
     * Recomputes everything from the current bounds with the new configuration, including the
     * offset to the bounds' position.
     */
    public void updateConfigurations(final Configurations configurations) {
        mState.mConfigurations = configurations;
        onBoundsChange(getBounds());
    }

    private void recalculateProperties(final float w, final float h) {
        final float diagonal = Math.min(w, h);

        // Example with the density-1 defaults (48, 4, 3) and a 96x144 area: shorter side 96, scale
        // 2, stroke 8, padding 6, and diameter 48 - 6 - 4 = 38.
        final float scale = diagonal / mState.mConfigurations.diagonal;

        final float strokeWidth = mState.mConfigurations.strokeWidth * scale;
        final float padding = mState.mConfigurations.padding * scale;
        // Used as half the oval's side. Adding half the stroke width and the padding brings it
        // back to half the shorter side, so the stroke's outer edge sits exactly one padding
        // inside the area.
        final float diameter = diagonal / 2 - padding - strokeWidth / 2;

        this.recalculateProperties(w, h, strokeWidth, diameter);
    }

    private void recalculateProperties(final float w, final float h, final float strokeWidth, final float diameter) {
        final float centerX = w / 2;
        final float centerY = h / 2;

        mState.mPaint.setStrokeWidth(strokeWidth);
        // A square of side 2 * diameter centred at (w / 2, h / 2), relative to the origin.
        mState.mOvalRect.set(centerX - diameter, centerY - diameter, centerX + diameter, centerY + diameter);
    }

    /**
     * Uses only the list's default colour, so the tint does not follow drawable state. A null list
     * or a null mode gives no tint filter.
     */
    private static PorterDuffColorFilter updateTintFilter(ColorStateList tint, PorterDuff.Mode tintMode) {
        if (tint == null || tintMode == null) {
            return null;
        }
        return new PorterDuffColorFilter(tint.getDefaultColor(), tintMode);
    }

    static class CircularProgressState extends ConstantState {

        private final Paint mPaint;
        private final RectF mOvalRect = new RectF();

        private float mStartAngel;
        private float mSweepAngel;

        private Configurations mConfigurations = new Configurations();

        // Color tinting
        private ColorStateList mTint = null;
        /**
         * SRC_IN keeps the tint colour only where the arc itself is drawn.
         */
        private PorterDuff.Mode mTintMode = PorterDuff.Mode.SRC_IN;

        private int mChangingConfigurations;

        CircularProgressState() {
            super();

            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.BUTT);
            mPaint.setStrokeJoin(Paint.Join.MITER);

            mStartAngel = START_ANGEL_OFFSET;
        }

        CircularProgressState(final CircularProgressState source) {
            mChangingConfigurations = source.mChangingConfigurations;
            // A new Paint, RectF and Configurations keep each copy's colour, alpha, stroke width,
            // oval and sizing independent. The ColorStateList is shared by reference.
            mPaint = new Paint(source.mPaint);
            mOvalRect.set(source.mOvalRect);
            mConfigurations = new Configurations(source.mConfigurations);

            mStartAngel = source.mStartAngel;
            mSweepAngel = source.mSweepAngel;

            mTint = source.mTint;
            mTintMode = source.mTintMode;
        }

        @Override
        public Drawable newDrawable() {
            return new CircularProgressDrawable(new CircularProgressState(this));
        }

        @Override
        public int getChangingConfigurations() {
            return mChangingConfigurations;
        }
    }

    /**
     * Reference sizes in pixels: strokeWidth and padding are scaled by the actual shorter side
     * divided by diagonal. The no-argument constructor uses a density of 1.
     */
    public static class Configurations {
        public float diagonal;
        public float strokeWidth;
        public float padding;

        public Configurations() {
            this(1f);
        }

        public Configurations(final Resources res) {
            this(res.getDisplayMetrics());
        }

        public Configurations(final DisplayMetrics displayMetrics) {
            this(displayMetrics.density);
        }

        /**
         * Converts the dp defaults using the display density; a density of 2 gives 96, 8 and 6.
         */
        private Configurations(final float density) {
            this.diagonal = density * DEFAULT_PROGRESS_SIZE_DP;
            this.strokeWidth = density * DEFAULT_STROKE_WIDTH_DP;
            this.padding = density * DEFAULT_PADDING_DP;
        }

        public Configurations(Configurations source) {
            this.diagonal = source.diagonal;
            this.strokeWidth = source.strokeWidth;
            this.padding = source.padding;
        }
    }
}
