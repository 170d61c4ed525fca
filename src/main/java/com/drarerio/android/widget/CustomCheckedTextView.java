/*
 * Checked text view set up like the other custom widgets: the XML attributes and a default style
 * go to CustomTextViewProvider.setCustomAttrs, then subpixel text positioning is enabled, and each
 * font setter hands this view to the provider.
 */
package com.drarerio.android.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.drarerio.android.framework.R;

public class CustomCheckedTextView extends AppCompatCheckedTextView implements ICustomTextView {
    public CustomCheckedTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        CustomTextViewProvider.setCustomAttrs(this, attributeSet, defStyle, 0);
        construct();
    }

    public CustomCheckedTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // With no style argument, R.attr.checkedTextViewStyle is the default style attribute; the
        // context-only constructor passes it with null attributes.
        CustomTextViewProvider.setCustomAttrs(this, attributeSet, R.attr.checkedTextViewStyle, 0);
        construct();
    }

    public CustomCheckedTextView(Context context) {
        super(context);
        CustomTextViewProvider.setCustomAttrs(this, null, R.attr.checkedTextViewStyle, 0);
        construct();
    }

    private void construct() {
        // subpixel text positioning
        this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    /**
     * The result comes straight from the provider for this view and font name.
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
