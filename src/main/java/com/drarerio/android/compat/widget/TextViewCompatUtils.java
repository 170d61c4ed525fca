/*
 * Wraps TextView calls for relative padding, compound drawables, drawable tinting and text
 * justification. Below Android 6.0 (M), tint list and tint mode are applied by hand: the compound
 * drawables are read in relative or absolute form, each non-null one is wrapped and tinted, and
 * the array is set back in the same form. From M on, TextViewCompat does this work. Justification
 * is applied only on Android 8.0 (O) and later, mapping this class's constants onto Layout's.
 */
package com.drarerio.android.compat.widget;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;

import com.drarerio.android.compat.DrawableCompatUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class TextViewCompatUtils {

    /**
     * Restricts justification arguments, at source level only, to the two constants below.
     */
    @IntDef({
        JUSTIFICATION_MODE_NONE,
        JUSTIFICATION_MODE_INTER_WORD
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface JustificationMode {
    }

    /**
     * The default value. The TextView will not justify the text.
     */
    public static final int JUSTIFICATION_MODE_NONE = 0;

    /**
     * Makes the TextView justify text by putting variable spaces between words.
     */
    public static final int JUSTIFICATION_MODE_INTER_WORD = 1;

    private TextViewCompatUtils() {
    }

    public static int getTotalPaddingStart(TextView view) {
        return view.getTotalPaddingStart();
    }

    public static int getTotalPaddingEnd(TextView view) {
        return view.getTotalPaddingEnd();
    }

    /**
     * Despite the name, drawables are placed in start, top, end, bottom order, so start and end
     * swap sides in right-to-left layouts.
     */
    public static void setCompoundDrawablesWithIntrinsicBounds(TextView view,
                                                               Drawable start, Drawable top, Drawable end, Drawable bottom) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }

    /**
     * This overload takes drawable resource ids; 0 leaves that position empty.
     */
    public static void setCompoundDrawablesWithIntrinsicBounds(TextView view,
                                                               int start, int top, int end, int bottom) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }

    public static void setCompoundDrawableTintList(@NonNull TextView textView, ColorStateList tint) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TextViewCompat.setCompoundDrawableTintList(textView, tint);
        } else {
            Drawable[] drawables = textView.getCompoundDrawablesRelative();
            // Indices 0 and 2 hold start and end; if either is set, the drawables are treated as
            // relative and written back with the relative setter. Top and bottom (1 and 3) are the
            // same in both arrays, so only the sides decide.
            boolean relative = drawables[0] != null || drawables[2] != null;
            if (!relative) {
                // Left and right drawables are not reported as start and end.
                drawables = textView.getCompoundDrawables();
            }
            setDrawablesTintList(drawables, tint);
            // The array is set back because its slots now hold what DrawableCompatUtils.wrap
            // returned, and those are the objects that received the tint.
            setCompoundDrawables(textView, drawables, relative);
        }
    }

    /**
     * A null array and null slots are skipped. The array is changed in place, and the callers rely
     * on that when they set it back on the view.
     */
    private static void setDrawablesTintList(Drawable[] drawables, ColorStateList tint) {
        if (drawables != null) {
            for (int i = 0; i < drawables.length; i++) {
                if (drawables[i] != null) {
                    drawables[i] = DrawableCompatUtils.wrap(drawables[i]);
                    DrawableCompat.setTintList(drawables[i], tint);
                }
            }
        }
    }

    public static void setCompoundDrawableTintMode(@NonNull TextView textView, PorterDuff.Mode tintMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TextViewCompat.setCompoundDrawableTintMode(textView, tintMode);
        } else {
            Drawable[] drawables = textView.getCompoundDrawablesRelative();
            // Uses the same relative-or-absolute choice as setCompoundDrawableTintList.
            boolean relative = drawables[0] != null || drawables[2] != null;
            if (!relative) {
                // Left and right drawables are not reported as start and end.
                drawables = textView.getCompoundDrawables();
            }
            setDrawablesTintMode(drawables, tintMode);
            setCompoundDrawables(textView, drawables, relative);
        }
    }

    /**
     * drawables needs at least four entries in start/left, top, end/right, bottom order; relative
     * picks the setter that matches how the array was read.
     */
    private static void setCompoundDrawables(TextView textView, Drawable[] drawables, boolean relative) {
        if (relative) {
            textView.setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3]);
        } else {
            textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    /**
     * Mirrors setDrawablesTintList, applying a tint mode instead of a color list.
     */
    private static void setDrawablesTintMode(Drawable[] drawables, PorterDuff.Mode tintMode) {
        if (drawables != null) {
            for (int i = 0; i < drawables.length; i++) {
                if (drawables[i] != null) {
                    drawables[i] = DrawableCompatUtils.wrap(drawables[i]);
                    DrawableCompat.setTintMode(drawables[i], tintMode);
                }
            }
        }
    }

    @SuppressLint("SwitchIntDef")
    public static void setJustificationMode(TextView textView, @JustificationMode int justificationMode) {
        // The Q and O branches make the same calls. Any other int value leaves the view unchanged,
        // and below O the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            switch (justificationMode) {
                case JUSTIFICATION_MODE_NONE:
                    textView.setJustificationMode(Layout.JUSTIFICATION_MODE_NONE);
                    break;
                case JUSTIFICATION_MODE_INTER_WORD:
                    textView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                    break;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            switch (justificationMode) {
                case JUSTIFICATION_MODE_NONE:
                    textView.setJustificationMode(android.text.Layout.JUSTIFICATION_MODE_NONE);
                    break;
                case JUSTIFICATION_MODE_INTER_WORD:
                    textView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                    break;
            }
        }
    }
}
