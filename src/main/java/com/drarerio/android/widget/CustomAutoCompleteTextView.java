/*
 * Auto-complete text field that passes its custom attributes, font, typeface style and weight to
 * static helpers on CustomTextViewProvider. Each constructor applies the custom attributes and
 * then calls construct to turn on subpixel text positioning.
 */
package com.drarerio.android.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.drarerio.android.framework.R;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView implements ICustomTextView {

    // ===========================================================
    // Constructors and Lifecycle

    public CustomAutoCompleteTextView(Context context) {
        super(context);

        // With no caller style, autoCompleteTextViewStyle is passed as the default style attribute
        // for reading the custom attributes.
        CustomTextViewProvider.setCustomAttrs(this, null, R.attr.autoCompleteTextViewStyle, 0);
        construct();
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        CustomTextViewProvider.setCustomAttrs(this, attrs, R.attr.autoCompleteTextViewStyle, 0);
        construct();
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Here the caller's defStyle takes the place of autoCompleteTextViewStyle.
        CustomTextViewProvider.setCustomAttrs(this, attrs, defStyle, 0);
        construct();
    }

    // ===========================================================
    // Getters / Setters


    public boolean setCustomFont(final String assetName) {
        // The boolean is returned exactly as the provider gives it.
        return CustomTextViewProvider.setCustomFont(this, assetName);
    }

    // ===========================================================
    // Private Methods

    private void construct() {
        // OR-ing onto the current flags adds subpixel positioning and keeps all flags already set.
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void setTypefaceStyle(final int typefaceStyle) {
        CustomTextViewProvider.setTypefaceStyle(this, typefaceStyle);
    }

    @Override
    public void setFontWeight(final FontWeight fontWeight) {
        CustomTextViewProvider.setFontWeight(this, fontWeight);
    }
}
