/*
 * A ContentLoadingProgressBar whose determinate drawable is a three-layer stack of circular
 * drawables, built by AppCompatProgressBarHelper in each constructor. The progress setters turn
 * integer values into fractions of max and push them into the matching circular layer.
 * createCircularProgressDrawable is the callback the helper uses to build every layer from this
 * widget's styleable attributes.
 */
package com.drarerio.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.core.widget.ContentLoadingProgressBar;

import com.drarerio.android.framework.R;
import com.drarerio.android.graphics.drawable.CircularProgressDrawable;

public class AppCompatContentLoadingProgressBar extends ContentLoadingProgressBar implements CircularDrawableProgressBar {

    public AppCompatContentLoadingProgressBar(Context context) {
        super(context);

        // The helper leaves any progress drawable already supplied by the style in place and
        // builds the circular layers only when there is none.
        AppCompatProgressBarHelper.initialize(this, null, R.attr.progressBarStyle, 0);
    }

    public AppCompatContentLoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        AppCompatProgressBarHelper.initialize(this, attrs, R.attr.progressBarStyle, 0);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // The fraction comes from the incoming value before super stores it; 30 with max 120 gives
        // 0.25. This is float division, so a max of 0 yields infinity or NaN rather than an
        // exception.
        AppCompatProgressBarHelper.updateCircularProgress(this, ((float)progress) / getMax());
        super.setProgress(progress);
    }

    @Override
    public synchronized void setSecondaryProgress(int secondaryProgress) {
        // Same conversion as setProgress, applied to the secondary-progress layer.
        AppCompatProgressBarHelper.updateCircularSecondaryProgress(this, ((float)secondaryProgress) / getMax());
        super.setSecondaryProgress(secondaryProgress);
    }

    @Override
    public synchronized void setMax(int max) {
        // Super runs first so getMax returns the new maximum, and both layers are then rescaled;
        // for example, progress 50 goes from 0.5 to 0.25 when max changes from 100 to 200.
        super.setMax(max);
        AppCompatProgressBarHelper.updateCircularProgress(this, ((float)getProgress()) / getMax());
        AppCompatProgressBarHelper.updateCircularSecondaryProgress(this, ((float)getSecondaryProgress()) / getMax());
    }

    @Override
    public CircularProgressDrawable createCircularProgressDrawable(AttributeSet attrs, int styleRes, int defStyleRes) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.AppCompatContentLoadingProgressBar, styleRes, defStyleRes);
        float width = array.getDimension(R.styleable.AppCompatContentLoadingProgressBar_circularProgressWidth, CircularProgressDrawable.DEFAULT_PROGRESS_SIZE_DP * metrics.density);
        float height = array.getDimension(R.styleable.AppCompatContentLoadingProgressBar_circularProgressHeight, CircularProgressDrawable.DEFAULT_PROGRESS_SIZE_DP * metrics.density);

        CircularProgressDrawable.Configurations config = new CircularProgressDrawable.Configurations();
        if (array.hasValue(R.styleable.AppCompatContentLoadingProgressBar_circularProgressDiagonal)) {
            config.diagonal = array.getDimension(R.styleable.AppCompatContentLoadingProgressBar_circularProgressDiagonal, CircularProgressDrawable.DEFAULT_PROGRESS_SIZE_DP * metrics.density);
        }
        if (array.hasValue(R.styleable.AppCompatContentLoadingProgressBar_circularProgressPadding)) {
            config.padding = array.getDimension(R.styleable.AppCompatContentLoadingProgressBar_circularProgressPadding, CircularProgressDrawable.DEFAULT_PADDING_DP * metrics.density);
        }
        if (array.hasValue(R.styleable.AppCompatContentLoadingProgressBar_circularProgressStrokeWidth)) {
            config.strokeWidth = array.getDimension(R.styleable.AppCompatContentLoadingProgressBar_circularProgressStrokeWidth, CircularProgressDrawable.DEFAULT_STROKE_WIDTH_DP * metrics.density);
        }

        CircularProgressDrawable drawable = new CircularProgressDrawable(width, height);
        drawable.updateConfigurations(new CircularProgressDrawable.Configurations(config));

        // Recycled only after every read; the TypedArray must not be touched afterwards.
        array.recycle();
        return drawable;
    }

    /**
     * Applies the configuration to the circular drawables of both the progress and the
     * indeterminate drawable.
     */
    public void updateCircularProgressConfigurations(CircularProgressDrawable.Configurations configurations) {
        AppCompatProgressBarHelper.updateCircularProgressConfigurations(this, configurations);
    }


}
