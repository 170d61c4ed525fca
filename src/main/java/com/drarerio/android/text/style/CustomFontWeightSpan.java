/*
 * Text span that sets the paint's typeface to one obtained from the shared CustomTextViewProvider,
 * keyed by context, optional font family, weight and italic flag. The same typeface is applied for
 * both measuring and drawing, so laid-out widths agree with the drawn glyphs.
 */
package com.drarerio.android.text.style;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.drarerio.android.widget.CustomTextViewProvider;
import com.drarerio.android.widget.FontWeight;

public class CustomFontWeightSpan extends MetricAffectingSpan {

    private final Context mContext;
    private final String mFontFamily;
    private final FontWeight mFontWeight;
    private final boolean mItalic;

    /**
     * The constructors without a family pass null as the family to the provider. Those without an
     * italic flag pass false.
     */
    public CustomFontWeightSpan(Context context, FontWeight weight) {
        this(context, null, weight, false);
    }

    public CustomFontWeightSpan(Context context, FontWeight weight, boolean italic) {
        this(context, null, weight, italic);
    }

    public CustomFontWeightSpan(Context context, String fontFamily, FontWeight weight) {
        this(context, fontFamily, weight, false);
    }

    public CustomFontWeightSpan(Context context, String fontFamily, FontWeight weight, boolean italic) {
        mContext = context;
        mFontFamily = fontFamily;
        mFontWeight = weight;
        mItalic = italic;
    }

    public Context getContext() {
        return mContext;
    }

    public String getFontFamily() {
        return mFontFamily;
    }

    public FontWeight getFontWeight() {
        return mFontWeight;
    }

    public boolean isItalic() {
        return mItalic;
    }

    /**
     * Applying the typeface during measurement as well as drawing is what this MetricAffectingSpan
     * relies on: line breaking and widths are computed with the new font rather than the view's
     * base font.
     */
    @Override
    public void updateMeasureState(TextPaint p) {
        apply(mContext, p, mFontFamily, mFontWeight, mItalic);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        apply(mContext, ds, mFontFamily, mFontWeight, mItalic);
    }

    /**
     * The typeface is fetched from the provider on every measure and draw call and is not stored
     * in the span. Any reuse of typeface instances is therefore up to the provider.
     */
    private static void apply(Context context, Paint paint, String fontFamily, FontWeight weight, boolean italic) {
        paint.setTypeface(CustomTextViewProvider.getInstance().getTypeface(context, fontFamily, weight, italic));
    }
}
