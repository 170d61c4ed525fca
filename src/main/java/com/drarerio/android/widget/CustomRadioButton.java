/*
 * Radio button whose only customization is applying the XML attributes and a default style through
 * CustomTextViewProvider in every constructor; typeface style and weight changes are forwarded to
 * the same provider.
 */
package com.drarerio.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.drarerio.android.framework.R;

public class CustomRadioButton extends AppCompatRadioButton implements ICustomTextView {
    public CustomRadioButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        obtainFromAttributes(attributeSet, defStyle);
    }

    public CustomRadioButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // R.attr.radioButtonStyle is the default style when none is given; the context-only
        // constructor uses it with null attributes.
        obtainFromAttributes(attributeSet, R.attr.radioButtonStyle);
    }

    public CustomRadioButton(Context context) {
        super(context);
        obtainFromAttributes(null, R.attr.radioButtonStyle);
    }

    private void obtainFromAttributes(AttributeSet attributeSet, int defStyle) {
        CustomTextViewProvider.setCustomAttrs(this, attributeSet, defStyle, 0);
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
