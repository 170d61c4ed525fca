/*
 * Button whose font settings are handled by CustomTextViewProvider. Every constructor ends in
 * construct, which turns on subpixel text positioning and then applies the XML attributes with the
 * given default style. The public font setters forward to the provider with this view.
 */
package com.drarerio.android.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.drarerio.android.framework.R;

public class CustomButton extends AppCompatButton implements ICustomTextView {
    public CustomButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        construct(attributeSet, defStyle);
    }

    public CustomButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // With no explicit style, R.attr.buttonStyle from the framework resources is the default
        // style attribute read by setCustomAttrs.
        construct(attributeSet, R.attr.buttonStyle);
    }

    public CustomButton(Context context) {
        super(context);
        // This first pass has no attributes and no default style; construct then applies them
        // again with buttonStyle.
        CustomTextViewProvider.setCustomAttrs(this, null, 0, 0);
        construct(null, R.attr.buttonStyle);
    }

    private void construct(AttributeSet attributeSet, int defStyle) {
        // subpixel text positioning
        this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        CustomTextViewProvider.setCustomAttrs(this, attributeSet, defStyle, 0);
    }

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
