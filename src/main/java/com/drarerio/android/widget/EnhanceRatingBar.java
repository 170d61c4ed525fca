/*
 * Rewrites every progress or indeterminate drawable handed to this rating bar before the
 * superclass receives it. Wrappers (API 23+) and layer lists are walked recursively, vector layers
 * are rasterized and processed again, and bitmap layers become rounded-rect shapes painted with a
 * horizontally repeating bitmap shader. Progress and secondary-progress layers are also wrapped in
 * a clip drawable that reveals them from the start edge. The width of the last bitmap converted is
 * stored in mItemWidth, and onMeasure uses it to ask for exactly one bitmap width per star.
 */
package com.drarerio.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.VectorDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.drarerio.android.compat.DrawableCompatUtils;

/**
 * RatingBar with the following enhancements:<br/>
 * 1. Measures its width from the star bitmap width and the number of stars.<br/>
 * 2. Converts {@link VectorDrawable} layers into tiled bitmap shapes.<br/>
 * 3. Wraps progress layers in a {@link ClipDrawable}.<br/>
 */
public class EnhanceRatingBar extends AppCompatRatingBar {

    /**
     * Width in pixels of one star bitmap. It has no initializer, so a value stored while the
     * superclass constructor installs drawables through the overrides below is kept. Zero means no
     * bitmap has been seen, and onMeasure then keeps the superclass width.
     */
    private int mItemWidth;

    public EnhanceRatingBar(final Context context) {
        super(context);
    }

    public EnhanceRatingBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhanceRatingBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The superclass measures first, so its height is kept and only the width is replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: a 24 px bitmap with 5 stars asks for 120 px. Under AT_MOST 100 this resolves to
        // 100 with the too-small state bit set; under EXACTLY the spec size wins.
        if (mItemWidth > 0) {
            setMeasuredDimension(
                    resolveSizeAndState((mItemWidth * getNumStars()), widthMeasureSpec, 0),
                    getMeasuredHeight());
        }
    }

    @Override
    public void setProgressDrawable(final Drawable d) {
        super.setProgressDrawable(supportBackwardVectorDrawables(d));
    }

    @Override
    public void setIndeterminateDrawable(final Drawable d) {
        super.setIndeterminateDrawable(supportBackwardVectorDrawables(d));
    }

    private Drawable supportBackwardVectorDrawables(final Drawable d) {
        return supportBackwardVectorDrawables(d, false);
    }

    /**
     * isClipDrawable is true only for a progress or secondary-progress layer and is passed down
     * through wrappers and rasterized vectors. A null input returns null.
     */
    private Drawable supportBackwardVectorDrawables(final Drawable d, final boolean isClipDrawable) {
        Drawable drawable = null;
        if (d == null) {
            return drawable;
        }
        // DrawableWrapper exists only from API 23. Its child is converted in place and the same
        // wrapper is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && d instanceof DrawableWrapper) {
            final DrawableWrapper drawableWrapper = (DrawableWrapper) d;
            drawableWrapper.setDrawable(supportBackwardVectorDrawables(drawableWrapper.getDrawable(), isClipDrawable));
            drawable = d;
        } else if (d instanceof LayerDrawable) {
            final LayerDrawable layerDrawable = (LayerDrawable) d;
            final int numberOfLayers = layerDrawable.getNumberOfLayers();
            final Drawable[] drawables = new Drawable[numberOfLayers];
            for (int i = 0; i < numberOfLayers; i++) {
                final int id = layerDrawable.getId(i);
                // Only layers with the progress ids get clipped, so the background layer always
                // shows every star in full.
                drawables[i] = supportBackwardVectorDrawables(layerDrawable.getDrawable(i), id == android.R.id.progress || id == android.R.id.secondaryProgress);
            }
            final LayerDrawable newLayerDrawable = new LayerDrawable(drawables);
            for (int i = 0; i < numberOfLayers; i++) {
                // Ids are copied onto the new layers so the progress bar can still find its
                // progress layers by id.
                newLayerDrawable.setId(i, layerDrawable.getId(i));
            }
            drawable = newLayerDrawable;
        } else if (d instanceof VectorDrawable) {
            // The rasterized result goes through this method again with the same flag, so it
            // reaches the bitmap branch if it is a BitmapDrawable.
            drawable = supportBackwardVectorDrawables(DrawableCompatUtils.convertToBitmapDrawable(getResources(), (VectorDrawable) d), isClipDrawable);
        } else if (d instanceof BitmapDrawable) {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
            final Bitmap bitmap = bitmapDrawable.getBitmap();
            // With several bitmap layers, the width of the last one processed is the one kept.
            mItemWidth = bitmap.getWidth();
            final ShapeDrawable shapeDrawable = new ShapeDrawable(getDrawableShape());
            drawable = shapeDrawable;
            // REPEAT tiles the star once per bitmap width along x. CLAMP repeats the edge pixels
            // if the bounds are taller than the bitmap.
            final BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            shapeDrawable.getPaint().setShader(bitmapShader);
            // Carries over any colour filter, such as a tint, from the original bitmap paint.
            shapeDrawable.getPaint().setColorFilter(bitmapDrawable.getPaint().getColorFilter());
            if (isClipDrawable) {
                // The progress bar sets the clip level from the rating. For example, 2.5 of 5
                // stars gives level 5000 of 10000, so the left half of the strip shows.
                drawable = new ClipDrawable(drawable, Gravity.START, ClipDrawable.HORIZONTAL);
            }
        } else {
            // Any other drawable type is passed through unchanged.
            drawable = d;
        }
        return drawable;
    }

    private Shape getDrawableShape() {
        // Eight values give an x and y radius of 5 px for each of the four corners. They round the
        // whole tiled strip, not each star.
        final float[] roundedCorners = new float[]{5, 5, 5, 5, 5, 5, 5, 5};
        return new RoundRectShape(roundedCorners, null, null);
    }
}
