/*
 * Draws a row of mNumber equal slots: the slot at mCurrentIndex uses the selected drawable and
 * every other slot uses the normal drawable. The normal drawable is rasterized into a horizontally
 * repeating bitmap, so one draw call covers the whole run of slots on each side of the selection.
 * Slot size comes from the drawables' intrinsic sizes and sets the measured size. After a
 * ViewPager is attached, its adapter's data-set changes update the count and page selections
 * update the index. Both values are saved and restored with the view state.
 */
package com.drarerio.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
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

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarerio.android.compat.DrawableCompatUtils;
import com.drarerio.android.framework.R;

/**
 * Construction needs a normal and a selected drawable, from a single image attribute or from two
 * separate ones, and throws if either is missing.
 */
@Deprecated
public class GalleryIndicator extends View {

    /**
     * Pager and adapter currently observed. They are kept so the listeners can be removed when
     * another pager is attached.
     */
    private ViewPager mViewPager;

    private PagerAdapter mPagerAdapter;

    /**
     * Zero-based selected slot. setCurrentIndex clamps it, but the style attribute and state
     * restore assign it directly.
     */
    private int mCurrentIndex;

    /**
     * Number of slots. It comes from the style (default 5), from setNumber, or from the attached
     * adapter's count.
     */
    private int mNumber;

    /**
     * Item width
     */
    private int mItemWidth;

    /**
     * Item height
     */
    private int mItemHeight;

    /**
     * Draw this as not selected state image
     */
    private Drawable mNormalStateDrawable;

    /**
     * Normal drawable as supplied, before tiling. getNormalStateDrawable returns it, and the
     * setter compares against it to skip converting the same drawable again.
     */
    private Drawable mNormalOriginalDrawable;

    /**
     * Draw this as selected state image
     */
    private Drawable mSelectedStateDrawable;

    public GalleryIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr, 0);
    }

    public GalleryIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr, defStyleRes);
    }

    public GalleryIndicator(Context context) {
        this(context, null);
    }

    public GalleryIndicator(Context context, AttributeSet attrs) {
        // Passes galleryIndicatorStyle as the default style attribute, so themes can style the
        // view.
        this(context, attrs, R.attr.galleryIndicatorStyle);
    }

    /**
     * The combined image attribute is applied first and the separate normal and selected
     * attributes afterwards, so the separate ones override it. The TypedArray is recycled in the
     * finally block even when a required drawable is missing and an exception is thrown.
     */
    private void initialize(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mCurrentIndex = 0;
        mNumber = 0;

        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GalleryIndicator, defStyleAttr, defStyleRes);

        mCurrentIndex = ta.getInteger(R.styleable.GalleryIndicator_currentIndex, 0);
        mNumber = ta.getInteger(R.styleable.GalleryIndicator_number, 5);
        final int image = ta.getResourceId(R.styleable.GalleryIndicator_image, 0);
        // A resource id of 0 means the attribute is absent.
        if (image > 0) {
            final Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), image, context.getTheme());
            if (drawable instanceof LayerDrawable) {
                // Layer 0 becomes the normal drawable and layer 1 the selected one; any further
                // layers are ignored. A one-layer list serves both states, and an empty list sets
                // neither.
                if (((LayerDrawable) drawable).getNumberOfLayers() >= 2) {
                    setNormalStateDrawable(extractLayerDrawable((LayerDrawable) drawable, 0));
                    setSelectedStateDrawable(extractLayerDrawable((LayerDrawable) drawable, 1));
                } else if (((LayerDrawable) drawable).getNumberOfLayers() >= 1) {
                    final Drawable drawable0 = extractLayerDrawable((LayerDrawable) drawable, 0);
                    setNormalStateDrawable(drawable0);
                    setSelectedStateDrawable(drawable0);
                }
            } else if (drawable instanceof StateListDrawable) {
                // A state list is rejected because this view picks each drawable by layer, not by
                // state.
                throw new UnsupportedOperationException(StateListDrawable.class.getSimpleName() + " has not been supported.");
            } else {
                setNormalStateDrawable(drawable);
                setSelectedStateDrawable(drawable);
            }
        }
        final int normalImageDrawable = ta.getResourceId(R.styleable.GalleryIndicator_normalImageDrawable, 0);
        final int selectedImageDrawable = ta.getResourceId(R.styleable.GalleryIndicator_selectedImageDrawable, 0);
        if (normalImageDrawable > 0) {
            setNormalState(normalImageDrawable);
        }
        if (selectedImageDrawable > 0) {
            setSelectedState(selectedImageDrawable);
        }
        try {
            // Both drawables must exist by now, whichever attributes supplied them.
            if (mNormalStateDrawable == null) {
                throw new RuntimeException("normalImage is required.");
            }
            if (mSelectedStateDrawable == null) {
                throw new RuntimeException("selectedImage is required.");
            }
        } finally {
            ta.recycle();
        }
    }

    @Override
    protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored whenever the slot size is known. Example: 5 slots of 20×10
        // with 4 px padding on every side measure 108×18.
        if (mItemWidth > 0 && mItemHeight > 0) {
            final int paddingLeft = getPaddingLeft();
            final int paddingRight = getPaddingRight();
            final int paddingTop = getPaddingTop();
            final int paddingBottom = getPaddingBottom();

            setMeasuredDimension(getNumber() * mItemWidth + paddingLeft + paddingRight, mItemHeight + paddingTop + paddingBottom);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        int saveCount = canvas.save();
        // Shifts the canvas by the padding, so slot coordinates below start at the content origin.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (mNormalStateDrawable != null) {
            // Draw left
            if (mCurrentIndex > 0) {
                // One bounds rectangle spans all slots left of the selection, because the tiled
                // bitmap repeats once per slot. Index 2 with 20 px slots gives 0..40.
                mNormalStateDrawable.setBounds(0, 0, mCurrentIndex * mItemWidth, mItemHeight);
                mNormalStateDrawable.draw(canvas);
            }
            // Draw right
            final int notSelectedCount = mNumber - mCurrentIndex - 1;
            // Example: 5 slots with index 2 leaves 2 slots on the right, starting at 3 × 20 = 60
            // and ending at 100.
            if (notSelectedCount > 0) {
                final int left = (mNumber - notSelectedCount) * mItemWidth;
                mNormalStateDrawable.setBounds(left, 0, left + notSelectedCount * mItemWidth, mItemHeight);
                mNormalStateDrawable.draw(canvas);
            }
        }
        // Draw selected one
        if (mSelectedStateDrawable != null) {
            // The selected drawable is not tiled. It is stretched to one slot, whose width is the
            // larger of the two drawables' widths.
            final int left = mCurrentIndex * mItemWidth;
            mSelectedStateDrawable.setBounds(left, 0, left + mItemWidth, mItemHeight);
            mSelectedStateDrawable.draw(canvas);
        }
        // The padding shift is undone before the superclass draws.
        canvas.restoreToCount(saveCount);
        super.onDraw(canvas);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        // Only the index and count are saved; the drawables come from the style again on
        // recreation.
        savedState.mCurrentIndex = mCurrentIndex;
        savedState.mNumber = mNumber;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState above.
        final SavedState savedState = (SavedState) state;

        super.onRestoreInstanceState(savedState.getSuperState());
        mCurrentIndex = savedState.mCurrentIndex;
        mNumber = savedState.mNumber;
    }

    /**
     * The drawable is converted to a bitmap tiled horizontally.
     */
    public void setNormalStateDrawable(final Drawable drawable) {
        // Null input, or the same drawable in its original or converted form, is ignored.
        if (drawable != null && mNormalOriginalDrawable != drawable && mNormalStateDrawable != drawable) {
            mNormalOriginalDrawable = drawable;
            mNormalStateDrawable = getTileModeDrawable(drawable);
            // Slot size is reset here from the tiled normal drawable alone.
            // setSelectedStateDrawable widens it afterwards, so calling this after the selected
            // drawable is set drops the selected drawable's larger size.
            mItemWidth = mNormalStateDrawable.getIntrinsicWidth();
            mItemHeight = mNormalStateDrawable.getIntrinsicHeight();
            postInvalidate();
        }
    }

    public void setSelectedStateDrawable(final Drawable drawable) {
        // The selected drawable is stored as given, and each slot dimension grows to at least its
        // intrinsic size.
        if (drawable != null && mSelectedStateDrawable != drawable) {
            mSelectedStateDrawable = drawable;
            mItemWidth = Math.max(mItemWidth, drawable.getIntrinsicWidth());
            mItemHeight = Math.max(mItemHeight, mSelectedStateDrawable.getIntrinsicHeight());
            postInvalidate();
        }
    }

    public void setNormalState(final int normalResId) {
        // Resources are resolved with the view's current theme; setSelectedState does the same.
        setNormalStateDrawable(ResourcesCompat.getDrawable(getResources(), normalResId, getContext().getTheme()));
    }

    public void setSelectedState(final int selectedResId) {
        setSelectedStateDrawable(ResourcesCompat.getDrawable(getResources(), selectedResId, getContext().getTheme()));
    }

    /**
     * Returns the drawable as supplied, not the tiled bitmap that is drawn.
     */
    public Drawable getNormalStateDrawable() {
        return mNormalOriginalDrawable;
    }

    public Drawable getSelectedStateDrawable() {
        return mSelectedStateDrawable;
    }

    /**
     * Get the 0-based current index
     *
     * @return the 0-based current index
     */
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Set the current index
     *
     * @param index the current index (start from 0)
     */
    public synchronized void setCurrentIndex(int index) {
        // The index is kept within 0..mNumber - 1, and a redraw is posted only when it changes.
        if (index >= mNumber) {
            // Clamps to 0..mNumber - 1. With 5 slots, 7 becomes 4 and -3 becomes 0; with 0 slots
            // the result is 0.
            index = mNumber - 1;
        }
        if (index < 0) {
            index = 0;
        }

        // Assigning the same index again posts no redraw.
        if (index != mCurrentIndex) {
            mCurrentIndex = index;
            postInvalidate();
        }
    }

    /**
     * Get the total items number
     *
     * @return total items number
     */
    public int getNumber() {
        return mNumber;
    }

    /**
     * Set total items number
     *
     * @param number total items number
     */
    public void setNumber(final int number) {
        // Counts of zero or below are ignored. The current index is not clamped again here.
        if (number <= 0) {
            return;
        }
        mNumber = number;
        // A new layout is requested because the measured width depends on the count.
        requestLayout();
    }

    /**
     * The previous pager and adapter are detached first, so the same ones are not attached twice.
     * viewPager must be non-null because it is dereferenced. A pager without an adapter gives zero
     * items.
     */
    public void setViewPager(final ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        }
        mViewPager = viewPager;

        // The adapter is read once here. An adapter set on the pager later is not observed.
        final PagerAdapter pagerAdapter = mViewPager.getAdapter();
        if (mPagerAdapter != null) {
            mPagerAdapter.unregisterDataSetObserver(mMyDataSetObserver);
        }
        mPagerAdapter = pagerAdapter;
        if (mPagerAdapter != null) {
            mPagerAdapter.registerDataSetObserver(mMyDataSetObserver);
        }
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        // Replaces the slot count with the adapter's count at once.
        notifyDataSetChanged();
    }

    /**
     * Forwards each selected page to setCurrentIndex, which clamps it to the slot count.
     */
    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(final int position) {
            super.onPageSelected(position);
            setCurrentIndex(position);
        }
    };

    private final MyDataSetObserver mMyDataSetObserver = new MyDataSetObserver();

    /**
     * Both a change and an invalidation recount the slots from the adapter.
     */
    private class MyDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            notifyDataSetChanged();
        }
    }

    private void notifyDataSetChanged() {
        // No adapter gives zero slots. Layout is requested because the width depends on the count.
        mNumber = mPagerAdapter == null ? 0 : mPagerAdapter.getCount();
        requestLayout();
    }

    /**
     * Rasterizes the drawable, then repeats it along x and clamps along y, so wider bounds show
     * several copies side by side.
     */
    private Drawable getTileModeDrawable(final Drawable drawable) {
        final BitmapDrawable normalStateDrawable = DrawableCompatUtils.convertToBitmapDrawable(getResources(), drawable);
        normalStateDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        normalStateDrawable.setAntiAlias(true);
        return normalStateDrawable;
    }

    /**
     * Copies one layer into its own single-layer list. On API 23+ it also copies the layer's
     * insets, plus the padding and padding mode of the whole source list.
     */
    private Drawable extractLayerDrawable(final LayerDrawable layerDrawable, final int layerIndex) {
        final LayerDrawable normalState = new LayerDrawable(new Drawable[]{layerDrawable.getDrawable(layerIndex)});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            normalState.setLayerInset(0, layerDrawable.getLayerInsetLeft(layerIndex), layerDrawable.getLayerInsetTop(layerIndex), layerDrawable.getLayerInsetRight(layerIndex), layerDrawable.getLayerInsetBottom(layerIndex));
            normalState.setLayerInsetEnd(0, layerDrawable.getLayerInsetEnd(layerIndex));
            normalState.setLayerInsetStart(0, layerDrawable.getLayerInsetStart(layerIndex));
            final Rect padding = new Rect();
            layerDrawable.getPadding(padding);
            normalState.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            normalState.setPaddingMode(layerDrawable.getPaddingMode());
        }
        return normalState;
    }

    /**
     * Holds the index and count across recreation. The parcel constructor reads them in the same
     * order writeToParcel writes them.
     */
    private static class SavedState extends BaseSavedState {

        private int mCurrentIndex;
        private int mNumber;

        SavedState(final Parcelable superState) {
            super(superState);
        }

        private SavedState(final Parcel in) {
            super(in);
            mCurrentIndex = in.readInt();
            mNumber = in.readInt();
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mCurrentIndex);
            out.writeInt(mNumber);
        }

        /**
         * The framework uses this creator to rebuild the state from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
    }
}
