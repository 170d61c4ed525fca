/*
 * Image view that hands zooming, panning and page-change checks to a ZoomableViewManager built
 * from this view and its attributes. Touch events go to the manager first and reach ImageView's
 * own handling only when the manager does not consume them. The manager recalculates its data
 * whenever the drawable or the view size changes.
 */
package com.drarerio.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.drarerio.android.widget.zoomable.IZoomableImageView;
import com.drarerio.android.widget.zoomable.ZoomableViewManager;

/**
 * Defines a zoomable image view. Touch handling and transformation are
 * delegated to a {@link ZoomableViewManager}.
 */
public class ZoomableImageView extends AppCompatImageView implements IZoomableImageView {

    private ZoomableViewManager mZoomableViewManager;

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs, defStyle);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs, 0);
    }

    public ZoomableImageView(Context context) {
        super(context);
        initialize(null, 0);
    }

    private void initialize(AttributeSet attrs, int defStyleAttr) {

        // Built only after super returns. Any call the superclass constructor makes to
        // setImageDrawable, for example for android:src, therefore runs while this field is still
        // null.
        mZoomableViewManager = ZoomableViewManager.newBuilder(this, attrs, defStyleAttr)
                .create();
    }

    @Override
    public void resetTransformation() {
        mZoomableViewManager.resetTransformation();
    }

    @Override
    public boolean canChangePage(boolean changeToNextPage) {
        return mZoomableViewManager.canChangePage(changeToNextPage);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuit evaluation means super.onTouchEvent runs only when the manager returns
        // false.
        return mZoomableViewManager.onTouch(this, event) || super.onTouchEvent(event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The null check covers calls made during the super constructor, before initialize has
        // run.
        if (mZoomableViewManager != null) {
            mZoomableViewManager.recalculateDataFromDrawable();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zoom data depends on the view size as well as the drawable, so it is recomputed here
        // too.
        mZoomableViewManager.recalculateDataFromDrawable();
    }

    public void setOnImageTransformListener(ZoomableViewManager.OnImageTransformListener listener) {
        mZoomableViewManager.setOnImageTransformListener(listener);
    }

}
