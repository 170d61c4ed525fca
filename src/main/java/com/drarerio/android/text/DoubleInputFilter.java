package com.drarerio.android.text;

/**
 * Decimal input filter allowing 16 digits in total. For example, fractionDigits 2 leaves 14
 * integer digits.
 */
public class DoubleInputFilter extends PatternNumberInputFilter {

    private static final int INTEGER_DIGITS = 16;

    public DoubleInputFilter(int fractionDigits) {
        super(InputPatterns.generateDecimalNumberPattern(INTEGER_DIGITS - fractionDigits, fractionDigits, false));
    }

    public DoubleInputFilter(int fractionDigits, boolean isGroupedNumber) {
        super(InputPatterns.generateDecimalNumberPattern(INTEGER_DIGITS - fractionDigits, fractionDigits, isGroupedNumber));
    }
}
