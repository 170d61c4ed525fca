package com.drarerio.android.widget;

/**
 * A text view with a configurable font weight and typeface style.
 *
 * @see android.widget.TextView
 */
public interface ICustomTextView {

    /**
     * Sets custom font weight.
     *
     * @param fontWeight the font weight
     */
    void setFontWeight(FontWeight fontWeight);

    /**
     * Sets typeface style.
     *
     * @param style the typeface style
     */
    void setTypefaceStyle(int style);
}
