/*
 * Clips the image view's content to a circle. A view-sized bitmap holding a filled circle is drawn
 * over the content with DST_IN, which keeps content pixels only where the mask is opaque. The
 * radius comes from the radius attribute, or otherwise from half of the smaller side.
 * onSizeChanged rebuilds the path and bitmap, onDraw applies the mask, and clearInners frees both.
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
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.drarerio.android.framework.R;

public class CircleImageView extends AppCompatImageView {
    /**
     * mRadius stays null unless the attribute is set; mInnerRadius is the radius actually used for
     * the mask.
     */
    private Float mRadius;
    private Float mInnerRadius;

    private Bitmap mMaskBitmap;
    private Paint mPaint;
    private Paint mPaintXModeDstIn;
    private Path mMaskPath = null;

    public CircleImageView(Context context) {
        super(context);
        initialize(context, null, 0, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr, 0);
    }

    private void initialize(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, defStyleRes);
        // hasValue keeps mRadius null when the attribute is absent, which selects the fit-to-view
        // radius.
        if (attributeArray.hasValue(R.styleable.CircleImageView_radius)) {
            mRadius = attributeArray.getDimension(R.styleable.CircleImageView_radius, 0f);
        }
        attributeArray.recycle();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Rendering into a hardware layer makes the DST_IN mask blend with this view's own pixels
        // only.
        setLayerType(LAYER_TYPE_HARDWARE, mPaint);

        mPaintXModeDstIn = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintXModeDstIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // At zero size the mask is freed, and onDraw then draws the content without clipping.
        if (w == 0 || h == 0) {
            if (mMaskBitmap != null) {
                clearInners();
            }
        } else if (w != oldw || h != oldh) {
            float centerX = w / 2f;
            float centerY = h / 2f;

            if (mRadius == null) {
                // A 200x100 view has its center at (100, 50), so the fitted radius is min(100, 50)
                // = 50.
                float innerRadius = Math.min(centerX, centerY);
                if (mInnerRadius == null || mInnerRadius.floatValue() != innerRadius) {
                    mInnerRadius = innerRadius;
                    clearInners();
                }
            } else if (!mRadius.equals(mInnerRadius)) {
                mInnerRadius = mRadius;
                clearInners();
            }

            // The mask matches the view size and center, so a new size needs a new mask.
            clearInners();

            // This is always true at this point, so the mask is rebuilt on every size change.
            if (mMaskBitmap == null) {
                mMaskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas maskCanvas = new Canvas(mMaskBitmap);

                ensureMaskPath(centerX, centerY);
                // The default Paint fills in opaque black, so the circle is fully opaque and the
                // rest of the bitmap stays transparent.
                maskCanvas.drawPath(mMaskPath, mPaint);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mMaskBitmap != null) {
            // The mask covers the whole view from (0, 0), so content outside the circle becomes
            // transparent.
            canvas.drawBitmap(mMaskBitmap, 0, 0, mPaintXModeDstIn);
        }
    }

    private void clearInners() {
        if (mMaskBitmap != null) {
            // recycle releases the bitmap's pixel memory right away instead of waiting for
            // collection.
            mMaskBitmap.recycle();
            mMaskBitmap = null;
        }
        // the path depends on the old center and radius, so rebuild it with the bitmap
        mMaskPath = null;
    }

    private void ensureMaskPath(float centerX, float centerY) {
        // onSizeChanged assigns mInnerRadius before it calls this method, so the throw only
        // triggers when the method is called without a radius.
        if (mInnerRadius == null) {
            throw new IllegalArgumentException("Radius is missing.");
        }

        if (mMaskPath == null) {
            mMaskPath = new Path();
            mMaskPath.addCircle(centerX, centerY, mInnerRadius, Path.Direction.CCW);
        }
    }
}
