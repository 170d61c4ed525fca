/*
 * Builds a StaticLayout over the whole of a CharSequence at a given width. It uses
 * StaticLayout.Builder on Android 6.0 (M) and later and the older constructor below that, with
 * normal alignment in both paths.
 */
package com.drarerio.android.compat.text;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextLayoutCompatUtils {

    public static StaticLayout buildStaticLayout(CharSequence source, TextPaint mTextPaint,
                                                 int maxWidth, boolean includePad) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return StaticLayout.Builder
                .obtain(source, 0, source.length(), mTextPaint, maxWidth)
                .setIncludePad(includePad)
                .build();
        }
        // The pre-M path passes spacing multiplier 1 and extra spacing 0 explicitly.
        return new StaticLayout(source, mTextPaint,
            maxWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, includePad);
    }

    public static StaticLayout buildStaticLayout(CharSequence source, TextPaint mTextPaint, int maxWidth,
                                                 float spacingAdd, float spacingMult, boolean includePad) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return StaticLayout.Builder
                .obtain(source, 0, source.length(), mTextPaint, maxWidth)
                .setLineSpacing(spacingAdd, spacingMult)
                .setIncludePad(includePad)
                .build();
        }
        // The constructor takes the multiplier before the additive amount, the reverse of this
        // method's parameter order, so the two arguments are swapped here.
        return new StaticLayout(source, mTextPaint,
            maxWidth, Layout.Alignment.ALIGN_NORMAL, spacingMult, spacingAdd, includePad);
    }
}
