/*
 * Check box that applies the custom text attributes through CustomTextViewProvider right after the
 * superclass constructor, then turns on subpixel text positioning; the font setters forward to the
 * same provider with this view as target.
 */
package com.drarerio.android.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.drarerio.android.framework.R;

/**
 * A {@link android.widget.CheckBox} that can use a custom font.
 */
public class CustomCheckBox extends AppCompatCheckBox implements ICustomTextView {
    public CustomCheckBox(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        CustomTextViewProvider.setCustomAttrs(this, attributeSet, defStyle, 0);
        construct();
    }

    public CustomCheckBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // R.attr.checkboxStyle is the default style attribute when the caller gives none; the
        // context-only constructor uses it too, with null attributes.
        CustomTextViewProvider.setCustomAttrs(this, attributeSet, R.attr.checkboxStyle, 0);
        construct();
    }

    public CustomCheckBox(Context context) {
        super(context);
        CustomTextViewProvider.setCustomAttrs(this, null, R.attr.checkboxStyle, 0);
        construct();
    }

    private void construct() {
        // subpixel text positioning
        this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    /**
     * Returns whatever the provider reports for applying the named font to this check box.
     */
    public boolean setCustomFont(String customFontName) {
        return CustomTextViewProvider.setCustomFont(this, customFontName);
    }

    @Override
    public void setTypefaceStyle(int typefaceStyle) {
        CustomTextViewProvider.setTypefaceStyle(this, typefaceStyle);
    }

    @Override
    public void setFontWeight(FontWeight fontWeight) {
        CustomTextViewProvider.setFontWeight(this, fontWeight);
    }
}
