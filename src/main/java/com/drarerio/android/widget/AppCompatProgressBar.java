/*
 * A ProgressBar whose determinate drawable is a three-layer stack of circular drawables, built by
 * AppCompatProgressBarHelper right after the superclass constructor. The setProgress,
 * setSecondaryProgress and setMax overrides convert integer values to fractions of max and push
 * them into the matching circular layer, keeping the drawing in step with the stored values.
 * createCircularProgressDrawable is the callback the helper uses to build each layer from this
 * widget's styleable attributes.
 */
package com.drarerio.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;

import com.drarerio.android.framework.R;
import com.drarerio.android.graphics.drawable.CircularProgressDrawable;

public class AppCompatProgressBar extends ProgressBar implements CircularDrawableProgressBar {

    public AppCompatProgressBar(Context context) {
        super(context);

        // The short constructors use R.attr.progressBarStyle as the default style attribute for
        // the helper's attribute lookups.
        AppCompatProgressBarHelper.initialize(this, null, R.attr.progressBarStyle, 0);
    }

    public AppCompatProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        AppCompatProgressBarHelper.initialize(this, attrs, R.attr.progressBarStyle, 0);
    }

    public AppCompatProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Here the caller's defStyle replaces progressBarStyle for both the superclass and the
        // helper, with no default style resource.
        AppCompatProgressBarHelper.initialize(this, attrs, defStyle, 0);
    }

    /**
     * This four-argument superclass constructor exists only from Lollipop, so this constructor is
     * for those API levels.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AppCompatProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        AppCompatProgressBarHelper.initialize(this, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // The fraction uses the incoming value before super stores it; 45 with max 90 gives 0.5.
        // Because this is float division, max 0 yields infinity or NaN.
        AppCompatProgressBarHelper.updateCircularProgress(this, ((float)progress) / getMax());
        super.setProgress(progress);
    }

    @Override
    public synchronized void setMax(int max) {
        // Super runs first so getMax reflects the new maximum; both layers are then rescaled from
        // the stored progress values.
        super.setMax(max);
        AppCompatProgressBarHelper.updateCircularProgress(this, ((float)getProgress()) / getMax());
        AppCompatProgressBarHelper.updateCircularSecondaryProgress(this, ((float)getSecondaryProgress()) / getMax());
    }

    @Override
    public synchronized void setSecondaryProgress(int secondaryProgress) {
        // Same conversion as setProgress, applied to the layer with the secondaryProgress id.
        AppCompatProgressBarHelper.updateCircularSecondaryProgress(this, ((float)secondaryProgress) / getMax());
        super.setSecondaryProgress(secondaryProgress);
    }

    @Override
    public CircularProgressDrawable createCircularProgressDrawable(AttributeSet attrs, int styleRes, int defStyleRes) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.AppCompatProgressBar, styleRes, defStyleRes);
        float width = array.getDimension(R.styleable.AppCompatProgressBar_circularProgressWidth, CircularProgressDrawable.DEFAULT_PROGRESS_SIZE_DP * metrics.density);
        float height = array.getDimension(R.styleable.AppCompatProgressBar_circularProgressHeight, CircularProgressDrawable.DEFAULT_PROGRESS_SIZE_DP * metrics.density);

        CircularProgressDrawable.Configurations config = new CircularProgressDrawable.Configurations();
        if (array.hasValue(R.styleable.AppCompatProgressBar_circularProgressDiagonal)) {
            config.diagonal = array.getDimension(R.styleable.AppCompatProgressBar_circularProgressDiagonal, CircularProgressDrawable.DEFAULT_PROGRESS_SIZE_DP * metrics.density);
        }
        if (array.hasValue(R.styleable.AppCompatProgressBar_circularProgressPadding)) {
            config.padding = array.getDimension(R.styleable.AppCompatProgressBar_circularProgressPadding, CircularProgressDrawable.DEFAULT_PADDING_DP * metrics.density);
        }
        if (array.hasValue(R.styleable.AppCompatProgressBar_circularProgressStrokeWidth)) {
            config.strokeWidth = array.getDimension(R.styleable.AppCompatProgressBar_circularProgressStrokeWidth, CircularProgressDrawable.DEFAULT_STROKE_WIDTH_DP * metrics.density);
        }

        CircularProgressDrawable drawable = new CircularProgressDrawable(width, height);
        drawable.updateConfigurations(new CircularProgressDrawable.Configurations(config));

        // Recycled after the last read; using the TypedArray afterwards is not allowed.
        array.recycle();
        return drawable;
    }

    /**
     * Pushes the configuration into every circular drawable of the progress and indeterminate
     * drawables.
     */
    public void updateCircularProgressConfigurations(CircularProgressDrawable.Configurations configurations) {
        AppCompatProgressBarHelper.updateCircularProgressConfigurations(this, configurations);
    }
}
