/*
 * Draws a horizontal row of mNumber equal slots: the slot at mCurrentIndex gets the selected
 * drawable, and every other slot gets a horizontally tiled copy of the normal drawable. This shows
 * which page of a pager is current. The drawables come from XML attributes in initialize or from
 * the setters, and each setter widens mItemWidth and mItemHeight to the drawable's intrinsic size;
 * onMeasure then sizes the view as mNumber slots plus padding. A ViewPager or ViewPager2 is bound
 * through a PagerWrapper, whose listeners feed page selections into setCurrentIndex and adapter
 * changes into notifyDataSetChanged. Index and count survive recreation through SavedState.
 */
package com.drarerio.android.widget.galleryindicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.drarerio.android.compat.DrawableCompatUtils;
import com.drarerio.android.framework.R;
import com.drarerio.util.NullSafety;

/**
 * GalleryIndicator
 * 
 * This widget is used to notify users the current item position when scrolls
 * items horizontally.
 */
public class GalleryIndicator extends View {

    /**
     * Shared by both state drawables, so an invalidation from either one recomputes the slot size
     * through invalidateItemSize. Requests to schedule or unschedule a runnable are dropped.
     */
    private final Drawable.Callback mDrawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(@NonNull Drawable who) {
            invalidateItemSize();
        }

        @Override
        public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        }
    };

    /**
     * Index of the selected item. setCurrentIndex keeps it within 0..mNumber - 1.
     */
    private int mCurrentIndex = 0;
    /**
     * Number of slots. initialize defaults it to 5, and setNumber accepts only positive values.
     * notifyDataSetChanged replaces it with the bound pager's count, which may be 0.
     */
    private int mNumber = 0;

    /**
     * Size of one slot in pixels, kept at the larger intrinsic size of the normal and selected
     * drawables. A value of 0 or less makes onMeasure fall back to the default View measurement.
     */
    private int mItemHeight;
    private int mItemWidth;

    /**
     * The normal drawable exactly as supplied; it carries the callback and is what
     * getNormalStateDrawable returns. mNormalStateDrawable is the tiled bitmap copy actually
     * drawn, rebuilt from this one when the slot size changes.
     */
    private Drawable mNormalOriginalDrawable;
    private Drawable mNormalStateDrawable;
    /**
     * Not converted to a tiled bitmap; it is drawn within the bounds of a single slot.
     */
    private Drawable mSelectedStateDrawable;

    /**
     * Null until setViewPager is called; it holds the adapter observer and page listener for the
     * bound pager.
     */
    private PagerWrapper<?> mPagerWrapper;

    public GalleryIndicator(Context context) {
        this(context, null);
    }

    public GalleryIndicator(Context context, AttributeSet attrs) {
        // Uses the theme's galleryIndicatorStyle attribute as the default style.
        this(context, attrs, R.attr.galleryIndicatorStyle);
    }

    public GalleryIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle, 0);
    }

    public GalleryIndicator(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The combined image attribute is read first, then normalImageDrawable and
     * selectedImageDrawable, which replace the drawables taken from image when present.
     * Construction fails unless both state drawables end up set.
     */
    @SuppressLint("Recycle")
    private void initialize(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Attributes not given in XML fall back to the default style attribute and resource.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.GalleryIndicator, defStyleAttr, defStyleRes);

        // The index is read without clamping against the number read next.
        mCurrentIndex = a.getInteger(R.styleable.GalleryIndicator_currentIndex, 0);
        mNumber = a.getInteger(R.styleable.GalleryIndicator_number, 5);

        int imageDrawable = a.getResourceId(R.styleable.GalleryIndicator_image, 0);
        // getResourceId returns the default 0 when the attribute is absent, so only a positive id
        // is loaded.
        if (imageDrawable > 0) {
            Drawable layerDrawable =
                    ResourcesCompat.getDrawable(
                            context.getResources(),
                            imageDrawable, context.getTheme());

            // With two or more layers, layer 0 becomes the normal drawable and layer 1 the
            // selected one, and any further layers are ignored. A single layer is used for both
            // states.
            if (layerDrawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable1 = (LayerDrawable) layerDrawable;
                if (layerDrawable1.getNumberOfLayers() >= 2) {
                    setNormalStateDrawable(extractLayerDrawable(layerDrawable1, 0));
                    setSelectedStateDrawable(extractLayerDrawable(layerDrawable1, 1));
                } else if (layerDrawable1.getNumberOfLayers() >= 1) {
                    Drawable drawable = extractLayerDrawable(layerDrawable1, 0);
                    setNormalStateDrawable(drawable);
                    setSelectedStateDrawable(drawable);
                }
            } else if (layerDrawable instanceof StateListDrawable) {
                // A state list is rejected rather than treated as a plain drawable.
                throw new UnsupportedOperationException(
                        "StateListDrawable" + " has not been supported.");
            } else {
                // Any other drawable stands for both states.
                setNormalStateDrawable(layerDrawable);
                setSelectedStateDrawable(layerDrawable);
            }
        }

        int normalImageId = a.getResourceId(R.styleable.GalleryIndicator_normalImageDrawable, 0);
        int selectedImageId = a.getResourceId(R.styleable.GalleryIndicator_selectedImageDrawable, 0);
        // These ids are applied after image, so they take precedence over it.
        if (normalImageId > 0)
            setNormalState(normalImageId);
        if (selectedImageId > 0)
            setSelectedState(selectedImageId);

        // The finally block recycles the TypedArray even when one of these exceptions is thrown.
        try {
            if (mNormalStateDrawable == null)
                throw new RuntimeException("normalImage is required.");
            if (mSelectedStateDrawable == null)
                throw new RuntimeException("selectedImage is required.");
        } finally {
            a.recycle();
        }
    }

    /**
     * Width is one slot per item plus horizontal padding. For example, 5 items of 10 px with 4 px
     * padding on each side measure 58 px wide, and height is mItemHeight plus vertical padding.
     * The MeasureSpecs are not consulted in that branch.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mItemWidth <= 0 || mItemHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int w = getPaddingLeft() + getPaddingRight();
            int h = getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(getNumber() * mItemWidth + w, mItemHeight + h);
        }
    }

    /**
     * Draws three passes inside the padding: a tiled normal strip for the slots before the current
     * index, one for the slots after it, then the selected drawable on the current slot. Example
     * with mNumber 5, mCurrentIndex 2 and 10 px slots: the first strip spans 0 to 20. The second
     * has w = 2 and starts at (5 - 2) * 10 = 30, ending at 50. The selected drawable spans 20 to
     * 30.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int saveCount = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        int w;
        if (mNormalStateDrawable != null) {
            w = mCurrentIndex;
            // Skipped at index 0, where no slot precedes the current one. The REPEAT tile mode
            // repeats the bitmap across the strip instead of stretching it.
            if (w > 0) {
                mNormalStateDrawable.setBounds(0, 0, w * mItemWidth, mItemHeight);
                mNormalStateDrawable.draw(canvas);
            }
            w = mNumber - mCurrentIndex - 1;
            if (w > 0) {
                int start = (mNumber - w) * mItemWidth;
                mNormalStateDrawable.setBounds(start, 0, start + w * mItemWidth, mItemHeight);
                mNormalStateDrawable.draw(canvas);
            }
        }

        if (mSelectedStateDrawable != null) {
            int start = mCurrentIndex * mItemWidth;
            mSelectedStateDrawable.setBounds(start, 0, start + mItemWidth, mItemHeight);
            mSelectedStateDrawable.draw(canvas);
        }
        // Undoes the padding translation applied above.
        canvas.restoreToCount(saveCount);
    }

    /**
     * Null, or a drawable already installed, only rechecks the slot size. Otherwise the callback
     * moves from the old original to the new one, the tiled copy is rebuilt, and the slot grows to
     * fit; it never shrinks here, since only invalidateItemSize can shrink it.
     */
    public void setNormalStateDrawable(Drawable drawable) {
        if (drawable != null
                && mNormalOriginalDrawable != drawable && mNormalStateDrawable != drawable) {
            if (mNormalOriginalDrawable != null) {
                mNormalOriginalDrawable.setCallback(null);
            }

            mNormalOriginalDrawable = drawable;
            drawable.setCallback(mDrawableCallback);
            mNormalStateDrawable = getTileModeDrawable(drawable);
            mItemWidth = Math.max(mItemWidth, mNormalStateDrawable.getIntrinsicWidth());
            mItemHeight = Math.max(mItemHeight, mNormalStateDrawable.getIntrinsicHeight());

            requestLayout();
            return;
        }

        invalidateItemSize();
    }

    /**
     * Same flow as setNormalStateDrawable, but with no tiled copy, so the callback is cleared on
     * the previous selected drawable itself.
     */
    public void setSelectedStateDrawable(Drawable drawable) {
        if (drawable != null && mSelectedStateDrawable != drawable) {
            if (mSelectedStateDrawable != null) {
                mSelectedStateDrawable.setCallback(null);
            }

            mSelectedStateDrawable = drawable;
            drawable.setCallback(mDrawableCallback);
            mItemWidth = Math.max(mItemWidth, mSelectedStateDrawable.getIntrinsicWidth());
            mItemHeight = Math.max(mItemHeight, mSelectedStateDrawable.getIntrinsicHeight());
            requestLayout();
            return;
        }

        invalidateItemSize();
    }

    /**
     * Takes the larger intrinsic width and height of the original normal drawable and the selected
     * drawable. It acts only when these differ from the stored slot size, so invalidations that
     * leave the size unchanged trigger no layout. On a change, the tiled normal copy is rebuilt
     * from the original.
     */
    private void invalidateItemSize() {
        int width = Math.max(
                NullSafety.of(mNormalOriginalDrawable, Drawable::getIntrinsicWidth, () -> 0),
                NullSafety.of(mSelectedStateDrawable, Drawable::getIntrinsicWidth, () -> 0));
        int height = Math.max(
                NullSafety.of(mNormalOriginalDrawable, Drawable::getIntrinsicHeight, () -> 0),
                NullSafety.of(mSelectedStateDrawable, Drawable::getIntrinsicHeight, () -> 0));

        if (mItemWidth != width || mItemHeight != height) {
            mItemWidth = width;
            mItemHeight = height;

            if (mNormalOriginalDrawable != null) {
                mNormalStateDrawable = getTileModeDrawable(mNormalOriginalDrawable);
            }

            requestLayout();
        }
    }

    /**
     * Loads the resource with the context's theme before handing it to setNormalStateDrawable.
     */
    public void setNormalState(int resId) {
        setNormalStateDrawable(ResourcesCompat.getDrawable(getResources(), resId, getContext().getTheme()));
    }

    public void setSelectedState(int resId) {
        setSelectedStateDrawable(ResourcesCompat.getDrawable(getResources(), resId, getContext().getTheme()));
    }

    /**
     * Returns the drawable as supplied, not the tiled copy that is drawn.
     */
    public Drawable getNormalStateDrawable() {
        return mNormalOriginalDrawable;
    }

    public Drawable getSelectedStateDrawable() {
        return mSelectedStateDrawable;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Clamps the index to 0..mNumber - 1. It redraws through postInvalidate, and only when the index
     * changes, so it may be called off the UI thread.
     */
    public synchronized void setCurrentIndex(int index) {
        if (index >= mNumber)
            index = mNumber - 1;
        if (index < 0)
            index = 0;

        if (index != mCurrentIndex) {
            mCurrentIndex = index;

            postInvalidate();
        }
    }

    public int getNumber() {
        return mNumber;
    }

    /**
     * Values of 0 or less are ignored. A new count changes the measured width, hence
     * requestLayout. mCurrentIndex keeps its value until the next setCurrentIndex call clamps it.
     */
    public void setNumber(int number) {
        if (number <= 0)
            return;

        mNumber = number;

        requestLayout();
        postInvalidate();
    }

    /**
     * Only the index and count are saved; the drawables and the pager binding are not part of this
     * state.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);

        savedState.mCurrentIndex = mCurrentIndex;
        savedState.mNumber = mNumber;

        return savedState;
    }

    /**
     * The restored values are assigned directly, bypassing setCurrentIndex and setNumber.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        mCurrentIndex = savedState.mCurrentIndex;
        mNumber = savedState.mNumber;
    }

    /**
     * Parcels the superclass state, then the index, then the count. writeToParcel and the Parcel
     * constructor must keep this order.
     */
    private static class SavedState extends BaseSavedState {
        private int mCurrentIndex;
        private int mNumber;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            mCurrentIndex = in.readInt();
            mNumber = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mCurrentIndex);
            out.writeInt(mNumber);
        }

        /**
         * Lets the framework rebuild a SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    /**
     * An existing ViewPagerWrapper is reused, so its listener and observer move to the new pager.
     * A missing wrapper, or one for ViewPager2, is replaced by a new ViewPagerWrapper. The count
     * is then refreshed from the adapter.
     */
    public void setViewPager(ViewPager pager) {
        if (mPagerWrapper == null || mPagerWrapper instanceof ViewPager2Wrapper) {
            mPagerWrapper = new ViewPagerWrapper(this, pager);
        } else {
            ViewPagerWrapper wrapper = (ViewPagerWrapper) mPagerWrapper;
            wrapper.setViewPager(pager);
        }

        notifyDataSetChanged();
    }

    /**
     * Mirror of the ViewPager overload for ViewPager2.
     */
    public void setViewPager(ViewPager2 pager2) {
        if (mPagerWrapper == null || mPagerWrapper instanceof ViewPagerWrapper) {
            mPagerWrapper = new ViewPager2Wrapper(this, pager2);
        } else {
            ViewPager2Wrapper wrapper = (ViewPager2Wrapper) mPagerWrapper;
            wrapper.setViewPager(pager2);
        }

        notifyDataSetChanged();
    }

    /**
     * Called by the wrappers whenever the adapter reports a change. The count becomes the
     * adapter's item count, or 0 when no wrapper is bound.
     */
    void notifyDataSetChanged() {
        mNumber = mPagerWrapper == null ? 0 : mPagerWrapper.getCount();

        requestLayout();
    }

    /**
     * Converts the drawable to a bitmap that repeats horizontally and clamps vertically, so a
     * strip wider than one image repeats it along the strip rather than stretching it.
     */
    private Drawable getTileModeDrawable(Drawable drawable) {
        BitmapDrawable tileModeDrawable = DrawableCompatUtils.convertToBitmapDrawable(getResources(), drawable);
        tileModeDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        tileModeDrawable.setAntiAlias(true);

        return tileModeDrawable;
    }

    /**
     * Wraps one layer in its own single-layer LayerDrawable. On API 23 and later it also copies
     * that layer's insets, including start and end, plus the source's padding and padding mode; on
     * older versions the layer is wrapped without them.
     */
    private Drawable extractLayerDrawable(LayerDrawable layerDrawable, int layerIndex) {
        Drawable drawable = layerDrawable.getDrawable(layerIndex);
        LayerDrawable layerDrawable1 = new LayerDrawable(new Drawable[]{drawable});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layerDrawable1.setLayerInset(0,
                    layerDrawable.getLayerInsetLeft(layerIndex),
                    layerDrawable.getLayerInsetTop(layerIndex),
                    layerDrawable.getLayerInsetRight(layerIndex),
                    layerDrawable.getLayerInsetBottom(layerIndex));
            layerDrawable1.setLayerInsetEnd(0, layerDrawable.getLayerInsetEnd(layerIndex));
            layerDrawable1.setLayerInsetStart(0, layerDrawable.getLayerInsetStart(layerIndex));
            Rect rect = new Rect();
            layerDrawable.getPadding(rect);
            layerDrawable1.setPadding(rect.left, rect.top, rect.right, rect.bottom);

            layerDrawable1.setPaddingMode(layerDrawable.getPaddingMode());
        }
        return layerDrawable1;
    }
}
