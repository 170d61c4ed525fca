/*
 * Rounds the corners of an image view by drawing the image normally and then compositing a
 * precomputed mask bitmap over it with DST_IN. Pixels outside the rounded rectangle become
 * transparent. Corner radii come from attributes at construction and are held as eight floats.
 * onSizeChanged rebuilds the mask bitmap and its path whenever the size changes and frees them
 * when either dimension drops to zero. onDraw applies the mask only while a bitmap exists, and the
 * view draws into a hardware layer so the blend has its own offscreen buffer.
 */
package com.drarerio.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.drarerio.android.framework.R;

import java.util.Arrays;

/**
 * An image view whose corners are clipped by a rounded mask bitmap.
 */
public class RoundedCornerImageView extends AppCompatImageView {

    /**
     * Radii in the order Path.addRoundRect expects: x then y for top-left, top-right, bottom-right
     * and bottom-left. Indices 0, 2, 4 and 6 start each pair.
     */
    private float[] mRadii;
    private Paint mPaint;
    private Paint mPaintXModeDstIn;
    private Bitmap mMaskBitmap;
    private Path mMaskPath = null;

    public RoundedCornerImageView(Context context) {
        super(context);
        initialize(context, null, 0, 0);
    }

    public RoundedCornerImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context, attributeSet, 0, 0);
    }

    public RoundedCornerImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initialize(context, attributeSet, defStyle, 0);
    }

    private void initialize(Context context, AttributeSet attrs, int defStyleAttr, final int defStyleRes) {
        // All corners start at 0, so with no attributes the mask is a plain rectangle.
        mRadii = new float[8];

        final TypedArray attributes = context
                .getTheme()
                .obtainStyledAttributes(attrs, R.styleable.RoundedCornerImageView, defStyleAttr, defStyleRes);

        // The uniform radius is applied first so the per-corner attributes below can override it.
        // For example, radius 12 with topLeftRadius 4 gives 4 at the top-left corner and 12 at the
        // other three.
        if (attributes.hasValue(R.styleable.RoundedCornerImageView_radius)) {
            float radius = attributes.getDimension(R.styleable.RoundedCornerImageView_radius, 0);
            Arrays.fill(mRadii, radius);
        }

        updateCornerRadius(attributes, 0, R.styleable.RoundedCornerImageView_topLeftRadius);
        updateCornerRadius(attributes, 2, R.styleable.RoundedCornerImageView_topRightRadius);
        updateCornerRadius(attributes, 4, R.styleable.RoundedCornerImageView_bottomRightRadius);
        updateCornerRadius(attributes, 6, R.styleable.RoundedCornerImageView_bottomLeftRadius);

        attributes.recycle();

        // mPaint is here to draw bitmap that is used to mask the canvas
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setLayerType(View.LAYER_TYPE_HARDWARE, mPaint);

        mPaintXModeDstIn = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintXModeDstIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Enable onDraw() being called
        this.setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmap.createBitmap rejects a zero dimension, so the old mask is freed and no new one is
        // made. onDraw then draws the image unmasked.
        if (w == 0 || h == 0) {
            if (mMaskBitmap != null) {
                clearInners();
            }
            return;
        }
        if (w != oldw || h != oldh) {

            if (mMaskBitmap != null) {
                clearInners();
            }

            mMaskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(mMaskBitmap);
            // Cleared so ensureMaskPath builds the path for the new size instead of reusing the
            // path from the old size.
            mMaskPath = null;
            ensureMaskPath(w, h);
            // mPaint draws with its default opaque color. DST_IN uses only the mask's alpha, so
            // the path interior keeps the image and the transparent remainder erases it.
            maskCanvas.drawPath(mMaskPath, mPaint);
        }
    }

    private void updateCornerRadius(final TypedArray attrs, final int index, final int attr) {
        if (attrs.hasValue(attr)) {
            // Sets both the x and the y radius of the corner, so each corner is a circular arc.
            // The current value is only a fallback and is not used, because hasValue was already
            // checked.
            float radius = attrs.getDimension(attr, mRadii[index]);
            mRadii[index] = radius;
            mRadii[index + 1] = radius;
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // DST_IN keeps only the drawn pixels that are covered by the rounded mask
        if (mMaskBitmap != null) {
            canvas.drawBitmap(mMaskBitmap, 0, 0, mPaintXModeDstIn);

        }
    }

    /**
     * Releases the bitmap's pixel memory. onDraw skips masking while the field is null.
     */
    private void clearInners() {
        if (mMaskBitmap != null) {
            mMaskBitmap.recycle();
            mMaskBitmap = null;
        }
    }

    private void ensureMaskPath(final float width, final float height) {
        if (mMaskPath == null) {
            mMaskPath = new Path();
            RectF rect = new RectF(0, 0, width, height);
            mMaskPath.addRoundRect(rect, mRadii, Path.Direction.CCW);
        }
    }
}
