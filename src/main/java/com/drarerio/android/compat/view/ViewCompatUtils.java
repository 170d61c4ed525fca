package com.drarerio.android.compat.view;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.TintAwareDrawable;
import androidx.core.view.TintableBackgroundView;
import androidx.core.view.ViewCompat;

import com.drarerio.android.compat.DrawableCompatUtils;

public final class ViewCompatUtils {

    private ViewCompatUtils() {
    }

    public static int getPaddingStart(View view) {
        return view.getPaddingStart();
    }

    public static int getPaddingEnd(View view) {
        return view.getPaddingEnd();
    }

    @Deprecated
    @SuppressWarnings("deprecation")
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        // Kept for existing callers and forwards to setBackground.
        view.setBackground(drawable);
    }

    /**
     * Applies a tint to the view's background Drawable.
     *
     * @param view     the view to apply the color to
     * @param colorSet the colors to apply to the background drawable
     */
    public static void setBackgroundTintList(View view, ColorStateList colorSet) {
        Drawable background = view.getBackground();
        if (background instanceof InsetDrawable && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            /*
             * On API 22 and below, an InsetDrawable background is tinted with a color filter
             * using the default color of colorSet and the SRC_IN Porter-Duff mode.
             */
            if (colorSet != null) {
                // Only the default color is used, so per-state colors are lost on this path; a
                // null colorSet leaves the background untouched.
                int colorForTinting = colorSet.getDefaultColor();
                DrawableCompatUtils.setColorFilter(background, colorForTinting, PorterDuff.Mode.SRC_IN);
            }
        } else if (background instanceof RippleDrawable) {
            ((RippleDrawable) background).setColor(colorSet);
        } else {
            // Wraps the background drawable in a TintAwareDrawable if it's not a tint aware type already
            if (background != null && !(background instanceof TintAwareDrawable)) {
                // Wrapping yields a different drawable, so tintable views get it set back before
                // the tint is applied.
                background = DrawableCompatUtils.wrap(background);
                if (view instanceof TintableBackgroundView) {
                    ViewCompat.setBackground(view, background);
                }
            }
            // Tintable views store the tint themselves; for other views the tint goes on the
            // drawable, which is then set as the background.
            if (view instanceof TintableBackgroundView) {
                ViewCompat.setBackgroundTintList(view, colorSet);
            } else if (background != null) {
                DrawableCompat.setTintList(background, colorSet);
                ViewCompat.setBackground(view, background);
            }
        }
    }
}
