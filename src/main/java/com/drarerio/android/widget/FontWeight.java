package com.drarerio.android.widget;

import java.util.Locale;

/**
 * Font weights of a custom font family, from the lightest to the heaviest. The order is that of
 * the {@code customFontWeight} attribute values, which are read as {@code values()[index]}.
 *
 * @see CustomTextViewProvider#setAssetFontsAutomatic(android.content.Context, String, String)
 */
public enum FontWeight {

    Thin, Light, Regular, Medium, SemiBold, Bold, Black, ExtraBlack;

    /**
     * Finds the weight named in a font file name, for example {@code Bold} for
     * "roboto-bolditalic.ttf". The longest matching name wins, so "roboto-semibold.ttf" gives
     * {@code SemiBold}, not {@code Bold}. A name without any weight gives {@code Regular}.
     */
    public static FontWeight findFontWeightFromFileName(String fileName) {
        final String lowerFileName = fileName.toLowerCase(Locale.ENGLISH);

        FontWeight found = Regular;
        int foundLength = 0;
        for (FontWeight fontWeight : values()) {
            final String weightName = fontWeight.name().toLowerCase(Locale.ENGLISH);
            if (weightName.length() > foundLength && lowerFileName.contains(weightName)) {
                found = fontWeight;
                foundLength = weightName.length();
            }
        }

        return found;
    }
}
