/*
 * Input filters that limit typed numbers to sixteen digits in total, split between the integer and
 * fraction parts, so two fraction digits leave fourteen integer digits.
 */
package com.drarerio.android.text;

import java.util.regex.Pattern;

public class DoubleInputFilter extends PatternNumberInputFilter {

    private static final int INTEGER_DIGITS = 16;

    public DoubleInputFilter(int fractionDigits) {
        super(InputPatterns.generateDecimalNumberPattern(INTEGER_DIGITS - fractionDigits, fractionDigits, false));
    }

    public DoubleInputFilter(int fractionDigits, boolean isGroupedNumber) {
        super(isGroupedNumber ? generateGroupedNumberPattern(INTEGER_DIGITS - fractionDigits, fractionDigits)
                : InputPatterns.generateDecimalNumberPattern(INTEGER_DIGITS - fractionDigits, fractionDigits, false));
    }

    /**
     * As InputPatterns.generateDecimalNumberPattern without sign, with a ',' allowed after each
     * integer digit, so "1,234.56" and "1," while typing match.
     */
    private static Pattern generateGroupedNumberPattern(int wholePlaces, int decimalPlaces) {
        // Each integer digit may be followed by one optional comma, so commas are not forced into
        // groups of three, and '12,3' also matches.
        String wholePattern = "([0-9],?){0," + wholePlaces + "}";
        // With zero decimal places the fraction part is left out entirely.
        return Pattern.compile(decimalPlaces != 0 ? wholePattern + "(\\.[0-9]{0," + decimalPlaces + "})?" : wholePattern);
    }
}
