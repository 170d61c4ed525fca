/*
 * Builds and updates the circular drawables for progress bars that implement
 * CircularDrawableProgressBar. initialize stacks three circular drawables into a LayerDrawable: a
 * full-circle background, secondary progress, and progress, tagged with the platform layer ids.
 * The updateCircularProgress methods later find those layers by id to set their fractions. The
 * updateCircularProgressConfigurations overloads dispatch on drawable type to push new
 * configurations into circular drawables, descending one level into layer drawables.
 */
package com.drarerio.android.widget;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.drarerio.android.framework.R;
import com.drarerio.android.graphics.drawable.CircularProgressDrawable;

class AppCompatProgressBarHelper {

    public static <T extends ProgressBar & CircularDrawableProgressBar> void initialize(T progressBar, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        initializeDeterminateDrawable(progressBar, attrs, defStyleAttr, defStyleRes);
    }

    private static <T extends ProgressBar & CircularDrawableProgressBar> void initializeDeterminateDrawable(T progressBar, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // A progress drawable already supplied by the style or XML is kept, and nothing below
        // runs.
        if (progressBar.getProgressDrawable() != null) {
            return;
        }

        final TypedArray array = progressBar.getContext().getTheme().obtainStyledAttributes(
                attrs,
                new int[]{
                        R.attr.colorControlNormal,
                        R.attr.colorControlActivated,
                        R.attr.colorControlActivatedSecondary,
                        android.R.attr.disabledAlpha},
                defStyleAttr,
                defStyleRes
        );
        // Indexes follow the attribute array order. The defaults are transparent for normal and
        // black for activated, secondary falls back to the activated colour, and disabledAlpha
        // defaults to 1.
        final int colorControlNormal = array.getColor(0, Color.TRANSPARENT);
        final int colorControlActivated = array.getColor(1, Color.BLACK);
        final int colorControlActivatedSecondary = array.getColor(2, colorControlActivated);
        final float disabledAlpha = array.getFloat(3, 1f);
        array.recycle();

        // The casts rely on createCircularProgressDrawable's declared CircularProgressDrawable
        // return type.
        Drawable background = progressBar.createCircularProgressDrawable(attrs, defStyleAttr, defStyleRes);
        ((CircularProgressDrawable)background).setColor(colorControlNormal);
        ((CircularProgressDrawable)background).setProgress(1f);
        // The alpha fraction maps to 0–255; 0.5 gives Math.round(127.5) = 128.
        background.setAlpha(Math.round(disabledAlpha * 255));

        Drawable secondProgress = progressBar.createCircularProgressDrawable(attrs, defStyleAttr, defStyleRes);
        ((CircularProgressDrawable)secondProgress).setColor(colorControlActivatedSecondary);
        secondProgress.setAlpha(Math.round(disabledAlpha * 255));

        // The top progress layer gets no alpha call, unlike the two layers below it.
        Drawable progress = progressBar.createCircularProgressDrawable(attrs, defStyleAttr, defStyleRes);
        ((CircularProgressDrawable)progress).setColor(colorControlActivated);

        // Now combine the layers into a single drawable
        final LayerDrawable drawable = new LayerDrawable(new Drawable[]{background, secondProgress, progress});
        // These ids are how ProgressBar and updateCircularProgress find each layer; without them,
        // the progress updates would find nothing.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.secondaryProgress);
        drawable.setId(2, android.R.id.progress);

        progressBar.setProgressDrawable(drawable);

        // Update the progress so that it acknowledges the current progress value
        progressBar.setProgress(progressBar.getProgress());
        progressBar.setSecondaryProgress(progressBar.getSecondaryProgress());
    }

    public static void updateCircularProgressConfigurations(ProgressBar progressBar, CircularProgressDrawable.Configurations configurations) {
        // Both drawables are updated, so a configuration change also affects the indeterminate
        // look.
        updateCircularProgressConfigurations(progressBar.getProgressDrawable(), configurations);
        updateCircularProgressConfigurations(progressBar.getIndeterminateDrawable(), configurations);
    }

    public static void updateCircularProgressConfigurations(Drawable drawable, CircularProgressDrawable.Configurations configurations) {
        if (drawable != null) {
            // Only one level of layers is searched; drawables of any other type, and nulls, are
            // ignored.
            if (drawable instanceof LayerDrawable) {
                updateCircularProgressConfigurations((LayerDrawable)drawable, configurations);
            } else if (drawable instanceof CircularProgressDrawable) {
                updateCircularProgressConfigurations((CircularProgressDrawable)drawable, configurations);
            }
        }
    }

    public static void updateCircularProgressConfigurations(LayerDrawable layerDrawable, CircularProgressDrawable.Configurations configurations) {
        for (int i = 0; i < layerDrawable.getNumberOfLayers(); ++i) {
            Drawable drawable = layerDrawable.getDrawable(i);
            if (drawable instanceof CircularProgressDrawable) {
                updateCircularProgressConfigurations((CircularProgressDrawable) drawable, configurations);
            }
        }
    }

    public static void updateCircularProgressConfigurations(CircularProgressDrawable circularProgressDrawable, CircularProgressDrawable.Configurations configurations) {
        circularProgressDrawable.updateConfigurations(configurations);
    }

    public static void updateCircularProgress(ProgressBar progressBar, float progress) {
        // The start is fixed at 0, so the arc always begins at the drawable's starting point.
        updateCircularProgress(progressBar, android.R.id.progress, 0, progress);
    }

    public static void updateCircularSecondaryProgress(ProgressBar progressBar, float secondaryProgress) {
        updateCircularProgress(progressBar, android.R.id.secondaryProgress, 0, secondaryProgress);
    }

    /**
     * Indeterminate bars are skipped. With a layer id and a layered drawable, only the layer with
     * that id is changed, and a missing or non-circular layer is silently ignored. A bare circular
     * drawable is updated regardless of the id. A layered drawable with a null id gets no update.
     */
    public static void updateCircularProgress(ProgressBar progressBar, Integer layerId, float startProgress, float progress) {
        // Only determinate progress bars are updated here.
        if (!progressBar.isIndeterminate()) {
            Drawable drawable = progressBar.getProgressDrawable();
            if (layerId != null && drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable)drawable;
                drawable = layerDrawable.findDrawableByLayerId(layerId);
                if (drawable instanceof CircularProgressDrawable) {
                    updateCircularProgress((CircularProgressDrawable)drawable, startProgress, progress);
                    // The containing LayerDrawable is invalidated so the changed layer gets
                    // redrawn.
                    layerDrawable.invalidateSelf();
                }
            } else if (drawable instanceof CircularProgressDrawable) {
                CircularProgressDrawable circularDrawable = (CircularProgressDrawable)drawable;
                updateCircularProgress(circularDrawable, startProgress, progress);
                drawable.invalidateSelf();
            }
        }
    }

    private static void updateCircularProgress(CircularProgressDrawable drawable, float startProgress, float progress) {
        // The start is set before the progress, and both values are fractions of a full turn.
        drawable.setStartProgress(startProgress);
        drawable.setProgress(progress);
    }
}
