/*
 * Keeps an EditText showing a currency amount as the user types, rewriting the text on every
 * change. It works in two modes held in mRequiredFormatting. In digit-shifting mode all separators
 * are stripped, and the digits are read as an integer divided by 10 to the power fractionDigits,
 * so typed digits enter from the right. Typing the decimal separator switches to free mode, where
 * the integer part stays as typed and fraction digits are appended until they reach
 * fractionDigits, which switches back. Each rewrite goes through updateValueInField with the
 * listeners detached, and mPreviousValue holds the last accepted text, which is restored on
 * invalid or overflowing input.
 */
package com.drarerio.android.text;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import com.drarerio.android.widget.ViewSelectable;

import java.text.DecimalFormat;
import java.util.Currency;
import java.util.regex.Pattern;

public class CurrencyInputTextWatcher implements TextWatcher, ViewSelectable.OnSelectionChangedListener {

    private static final String ALLOWED_DIGITS_WITHOUT_DECIMAL = "0123456789";

    /**
     * Zero or negative means no limit on integer digits; the builder's default is -1.
     */
    private final int mMaxIntegerDigits;
    private final int mFractionDigits;
    private final boolean mIsDecimalGroupingEnabled;

    // Currency string variables
    private final String mCurrencySymbol;
    private final boolean mIsDisplayCurrencySymbol;

    /**
     * True selects digit-shifting mode and false selects free mode; empty text and a full fraction
     * part both set it back to true.
     */
    private boolean mRequiredFormatting;
    /**
     * The last text the watcher accepted; restores write it back without changing it, and
     * isDeleting compares lengths against it.
     */
    private String mPreviousValue;

    // Parser and Formatters
    private final DecimalFormat mFormatter;
    /**
     * Formats only the integer part, with no fraction digits, to regroup digits in free mode and
     * in shorthand input.
     */
    private final DecimalFormat mFormatterWithoutDecimalPlaces;
    private final String mDecimalSeparatorStr;
    private final String mDecimalSeparatorRegex;
    /**
     * Null when grouping is off, and only read when grouping is on.
     */
    private final String mGroupSeparatorRegex;
    private final Pattern mTextEnteringPattern;
    private final EditText mEditText;
    private final ViewSelectable mViewSelectable;

    // @formatter:off
    /**
     *
     * @param editText
     * @param minIntegerDigits Minimum digits required to be in the integer part; -1 for none/no minimum.
     * @param maxIntegerDigits Maximum digits allowed to be in the integer part; -1 for none/no maximum.
     * @param fractionDigits
     * @param isDecimalGroupingEnabled
     * @param currencySymbol The text symbol for the currency to display. Null or empty to display no currency symbol.
     */
    // @formatter:on
    private <T extends EditText & ViewSelectable> CurrencyInputTextWatcher(final T editText, final int minIntegerDigits, final int maxIntegerDigits, final int fractionDigits, final boolean isDecimalGroupingEnabled, final String currencySymbol) {

        // Both fields refer to the same widget, seen through its two types.
        mEditText = editText;
        mViewSelectable = editText;

        mMaxIntegerDigits = maxIntegerDigits;
        mFractionDigits = fractionDigits;

        mCurrencySymbol = currencySymbol;
        mIsDisplayCurrencySymbol = !TextUtils.isEmpty(mCurrencySymbol);
        mIsDecimalGroupingEnabled = isDecimalGroupingEnabled;

        mRequiredFormatting = true;
        mPreviousValue = "";

        mFormatter = new DecimalFormat();
        mFormatterWithoutDecimalPlaces = new DecimalFormat();

        // A value of -1 leaves the DecimalFormat default in place.
        if (minIntegerDigits != -1) {
            mFormatter.setMinimumIntegerDigits(minIntegerDigits);
            mFormatterWithoutDecimalPlaces.setMinimumIntegerDigits(minIntegerDigits);
        }

        if (maxIntegerDigits != -1) {
            mFormatter.setMaximumIntegerDigits(maxIntegerDigits);
            mFormatterWithoutDecimalPlaces.setMaximumIntegerDigits(maxIntegerDigits);
        }

        mFormatter.setMinimumFractionDigits(fractionDigits);
        mFormatter.setMaximumFractionDigits(fractionDigits);
        mFormatter.setGroupingUsed(isDecimalGroupingEnabled);

        mFormatterWithoutDecimalPlaces.setMinimumFractionDigits(0);
        mFormatterWithoutDecimalPlaces.setMaximumFractionDigits(0);
        mFormatterWithoutDecimalPlaces.setGroupingUsed(isDecimalGroupingEnabled);

        // The separators come from a DecimalFormat built for the default locale, so ',' can be the
        // decimal separator on some devices.
        final char separatorChar = mFormatter.getDecimalFormatSymbols().getDecimalSeparator();
        mDecimalSeparatorStr = separatorChar + "";
        mDecimalSeparatorRegex = InputPatterns.getValidDecimalSeparator(separatorChar);

        // The decimal separator key is offered only when fractions exist; grouping separators are
        // never accepted as keys, and the watcher inserts them itself.
        if (fractionDigits > 0) {
            editText.setKeyListener(DigitsKeyListener.getInstance(ALLOWED_DIGITS_WITHOUT_DECIMAL + mDecimalSeparatorStr));
        } else {
            editText.setKeyListener(DigitsKeyListener.getInstance(ALLOWED_DIGITS_WITHOUT_DECIMAL));
        }

        if (mFormatter.isGroupingUsed()) {
            final char groupSeparatorChar = mFormatter.getDecimalFormatSymbols().getGroupingSeparator();
            mGroupSeparatorRegex = InputPatterns.getValidDecimalSeparator(groupSeparatorChar);
        } else {
            mGroupSeparatorRegex = null;
        }

        // Cloning keeps mFormatter's fixed fraction digits, while the entry pattern is built from
        // a copy with no minimum fraction digits.
        final DecimalFormat formatter = (DecimalFormat) mFormatter.clone();
        formatter.setMinimumFractionDigits(0);

        mTextEnteringPattern = InputPatterns.generateDecimalNumberPattern(formatter);
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start, final int before, final int count) {

        final String charToFormat = text.toString();

        // Empty text is left empty and only resets the watcher to digit-shifting mode.
        if (TextUtils.isEmpty(charToFormat)) {
            mRequiredFormatting = true;
            return;
        }

        // Text that is nothing but the currency symbol is replaced by a formatted zero, for
        // example the symbol followed by 0.00 with two fraction digits and '.' as separator.
        if (shouldResetState(charToFormat)) {

            mRequiredFormatting = true;
            setValue(0D);
            return;
        }

        final String inputWithoutCurrency = removeCurrencySymbol(charToFormat);

        if (mRequiredFormatting) {

            // A trailing decimal separator turns the shifted digits into the integer part: with
            // two fraction digits, '0.15' plus '.' becomes '15.' and free mode begins.
            if (isShortHandInput(inputWithoutCurrency)) {
                setShortHand(inputWithoutCurrency);
                return;
            }

            // Overflow is rejected only while the text grows; a deletion always passes, so the
            // user can shorten overflowing text.
            if (isOverflowInput(inputWithoutCurrency) && !isDeleting(charToFormat)) {

                restoreInput();
                return;
            }

            // The digits are read with every separator removed, then divided back down: with two
            // fraction digits, typing '5' onto '0.15' gives '0.155', and 155 / 100 = 1.55.
            // Deleting from '0.15' gives '0.1', and 1 / 100 = 0.01.
            final double value = Double.parseDouble(removeDotAndGroupingSeparator(inputWithoutCurrency));
            final double formattedValue;

            if (mFractionDigits > 0) {
                formattedValue = value / Math.pow(10, mFractionDigits);
            } else {
                formattedValue = value;
            }

            setValue(formattedValue);

        } else {

            // A value of -1 means the fraction length is not known yet; it is worked out after
            // validation.
            int decimalPlaces = -1;
            String textToFormat = inputWithoutCurrency;

            if (isOverflowInput(inputWithoutCurrency) && !isDeleting(charToFormat)) {

                restoreInput();
                return;
            }

            // Only the integer part is regrouped, so '1234.5' becomes '1,234.5' with ',' grouping;
            // a trailing separator is kept so the user can go on typing fraction digits.
            if (mIsDecimalGroupingEnabled && !textToFormat.isEmpty()) {

                final String[] splitIntegerAndDecimal = textToFormat.split(mDecimalSeparatorRegex);

                final String formattedIntegerPart = mFormatterWithoutDecimalPlaces.format(Double.valueOf(removeDotAndGroupingSeparator(splitIntegerAndDecimal[0])));
                if (splitIntegerAndDecimal.length == 1) {

                    if (inputWithoutCurrency.endsWith(mDecimalSeparatorStr)) {
                        textToFormat = formattedIntegerPart + mDecimalSeparatorStr;
                    } else {
                        textToFormat = formattedIntegerPart;
                    }

                } else {

                    textToFormat = formattedIntegerPart + mDecimalSeparatorStr + splitIntegerAndDecimal[1];
                    decimalPlaces = splitIntegerAndDecimal[1].length();
                }
            }

            if (isValid(textToFormat)) {

                if (decimalPlaces < 0) {

                    final String[] strings = textToFormat.split(mDecimalSeparatorRegex);

                    if (strings.length == 1) {
                        decimalPlaces = 0;
                    } else {

                        final String decimalPart = strings[1];
                        decimalPlaces = decimalPart.length();
                    }
                }

                // Reaching exactly fractionDigits returns to digit-shifting mode, so with two
                // fraction digits, typing '5' after '12.34' shifts the amount to 123.45.
                if (decimalPlaces == mFractionDigits) {

                    //Enable formatting if the decimal places reach the max
                    mRequiredFormatting = true;
                }

                textToFormat = addCurrencySymbol(textToFormat);

                // The field must be set with current text before proceeding
                updateValueInField(textToFormat, true);
            } else {

                // Text the pattern rejects is replaced by the last accepted text.
                restoreInput();
            }
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence text, final int start, final int count, final int after) {

    }

    @Override
    public void afterTextChanged(final Editable editable) {

    }

    @Override
    public void onSelectionChanged(int start, int end) {

        final CharSequence text = mEditText.getText();

        if (text == null) {
            return;
        }

        // The caret is pinned to the end because both modes treat each edit as an append or a
        // deletion at the end of the text.
        if (start != text.length() || end != text.length()) {
            mEditText.setSelection(text.length(), text.length());
        }
    }

    /**
     * The listeners are detached so that clearing does not run onTextChanged; the state is then
     * reset to digit-shifting mode with nothing accepted yet.
     */
    public void clearText() {

        mEditText.removeTextChangedListener(this);
        mViewSelectable.removeSelectionChangedListener(this);

        mEditText.setText("");

        this.mPreviousValue = "";
        mRequiredFormatting = true;

        mViewSelectable.addSelectionChangedListener(this);
        mEditText.addTextChangedListener(this);
    }

    public double getDoubleValue() {

        String stringToConvert = mEditText.getText().toString().trim();

        if (TextUtils.isEmpty(stringToConvert)) {
            stringToConvert = getAmountHint();
        }

        // Divides the separator-free digits by 10 to the power of the typed fraction length, so
        // '1,234.5' gives 12345 / 10 = 1234.5; the -1 split limit keeps the empty part of '12.',
        // which divides by 10 to the power 0. An empty field falls back to the formatted zero
        // hint.
        final double value = Double.parseDouble(removeDotAndGroupingSeparator(removeCurrencySymbol(stringToConvert)));
        final String[] parts = removeCurrencySymbol(stringToConvert).split(mDecimalSeparatorRegex, -1);

        if (mFractionDigits > 0) {
            return value / Math.pow(10, parts.length > 1 ? parts[1].length() : 0);
        } else {
            return value;
        }
    }

    /**
     * A rejected value rewrites the last accepted text and leaves mPreviousValue as it is.
     */
    public void setValue(final double value) {

        final String formatted = formatValue(value);

        if (isValid(formatted)) {
            updateValueInField(formatted, true);
        } else {
            updateValueInField(mPreviousValue, false);
        }
    }

    public String getAmountHint() {
        return formatValue(0D);
    }

    private boolean isShortHandInput(String string) {
        return string.endsWith(mDecimalSeparatorStr);
    }

    /**
     * Strips separators and leading zeros, using '0' when nothing is left, then writes the integer
     * part plus a trailing separator and enters free mode, so '000.' becomes '0.'. Too many
     * integer digits restore the last accepted text instead.
     */
    private void setShortHand(final String string) {

        final StringBuilder textToFormat = new StringBuilder();

        final String actualNumPart = removeDotAndGroupingSeparator(string);

        String processedNumPart = actualNumPart.replaceFirst("^0*", "");

        if (processedNumPart.isEmpty()) {
            processedNumPart = "0";
        }

        if (isMaxIntegerDigitsOverflow(processedNumPart)) {

            restoreInput();
            return;
        }

        if (mIsDisplayCurrencySymbol) {
            textToFormat.append(mCurrencySymbol).append(" ");
        }

        textToFormat.append(mIsDecimalGroupingEnabled ? mFormatterWithoutDecimalPlaces.format(Double.valueOf(processedNumPart)) : processedNumPart).append(mDecimalSeparatorStr);

        updateValueInField(textToFormat.toString(), true);

        mRequiredFormatting = false;
    }

    /**
     * Any text shorter than the last accepted text counts as deleting, wherever the change
     * happened.
     */
    private boolean isDeleting(String charToFormat) {

        return charToFormat.length() < mPreviousValue.length();
    }

    /**
     * A single character never overflows, and with fractions only the digits that stay integer
     * after shifting count. With a maximum of 4 and two fraction digits, '1234.567' keeps '12345'
     * and overflows, while '0.015' strips to '15', keeps nothing and passes.
     */
    private boolean isOverflowInput(String value) {

        if (value.length() == 1) {
            return false;
        }

        if (mFractionDigits <= 0) {

            return isMaxIntegerDigitsOverflow(removeDotAndGroupingSeparator(value));
        }

        final String[] split = value.split(mDecimalSeparatorRegex);

        if (split.length == 1) {

            return isMaxIntegerDigitsOverflow(removeDotAndGroupingSeparator(split[0]));
        } else if (split.length == 2) {

            // Fraction digits beyond mFractionDigits shift into the integer part, as the
            // digit-shifting mode reads them: "123.456" is 1234.56.
            final String digits = removeDotAndGroupingSeparator(value).replaceFirst("^0*", "");
            return isMaxIntegerDigitsOverflow(digits.substring(0, Math.max(0, digits.length() - Math.min(split[1].length(), mFractionDigits))));
        } else {

            return false;
        }
    }

    private boolean isMaxIntegerDigitsOverflow(final String intValue) {

        return mMaxIntegerDigits > 0 && intValue.length() > mMaxIntegerDigits;
    }

    private void restoreInput() {

        updateValueInField(mPreviousValue, false);
    }

    private String formatValue(final double value) {
        String formatted = mFormatter.format(value);

        return addCurrencySymbol(formatted);
    }

    /**
     * Detaching both listeners stops setText and setSelection from re-entering onTextChanged and
     * onSelectionChanged. Restores pass false for updatePrevious, so mPreviousValue keeps the last
     * accepted text.
     */
    private void updateValueInField(final String value, boolean updatePrevious) {

        mEditText.removeTextChangedListener(this);
        mViewSelectable.removeSelectionChangedListener(this);

        mEditText.setText(value);
        mEditText.setSelection(value.length());

        if (updatePrevious) {
            this.mPreviousValue = value;
        }

        mViewSelectable.addSelectionChangedListener(this);
        mEditText.addTextChangedListener(this);
    }

    /**
     * The currency symbol and its spacing are stripped first because the entry pattern describes
     * the bare number.
     */
    private boolean isValid(final String value) {

        String toMatch;

        if (mIsDisplayCurrencySymbol) {
            toMatch = value.replace(mCurrencySymbol, "").trim();
        } else {
            toMatch = value;
        }

        return mTextEnteringPattern.matcher(toMatch).matches();
    }

    /**
     * The symbol and the amount are joined by one space, which removeCurrencySymbol trims away
     * later.
     */
    private String addCurrencySymbol(final String value) {
        if (mIsDisplayCurrencySymbol) {
            return String.format("%s %s", mCurrencySymbol, value);
        } else {
            return value;
        }
    }

    private String removeCurrencySymbol(final String value) {
        if (mIsDisplayCurrencySymbol) {
            return value.replace(mCurrencySymbol, "").trim();
        } else {
            return value;
        }
    }

    private boolean shouldResetState(final String value) {

        String toMatch;

        if (mIsDisplayCurrencySymbol) {
            toMatch = value.replace(mCurrencySymbol, "").trim();
        } else {
            toMatch = value;
        }

        return TextUtils.isEmpty(toMatch);
    }

    /**
     * With grouping on, both separator regexes form one character class, so a single pass strips
     * both separators.
     */
    private String removeDotAndGroupingSeparator(final String value) {

        if (mIsDecimalGroupingEnabled) {
            //Remove both decimal and grouping separator
            return value.replaceAll("[" + mDecimalSeparatorRegex + mGroupSeparatorRegex + "]", "");
        } else {
            //Remove decimal separator only
            return value.replaceAll(mDecimalSeparatorRegex, "");
        }
    }

    /**
     * Collects settings, with defaults of no integer-digit limits, no fraction digits, no grouping
     * and no symbol.
     */
    public static class Builder {
        private int minIntegerDigits = -1;
        private int maxIntegerDigits = -1;
        private int fractionDigits = 0;
        private boolean isDecimalGroupingEnabled = false;
        private String currencySymbol = null;

        public int getMinIntegerDigits() {
            return minIntegerDigits;
        }

        public Builder setMinIntegerDigits(int minIntegerDigits) {
            this.minIntegerDigits = minIntegerDigits;
            return this;
        }

        public int getMaxIntegerDigits() {
            return maxIntegerDigits;
        }

        public Builder setMaxIntegerDigits(int maxIntegerDigits) {
            this.maxIntegerDigits = maxIntegerDigits;
            return this;
        }

        public int getFractionDigits() {
            return fractionDigits;
        }

        public Builder setFractionDigits(int fractionDigits) {
            this.fractionDigits = fractionDigits;
            return this;
        }

        public boolean isDecimalGroupingEnabled() {
            return isDecimalGroupingEnabled;
        }

        public Builder setDecimalGroupingEnabled(boolean decimalGroupingEnabled) {
            isDecimalGroupingEnabled = decimalGroupingEnabled;
            return this;
        }

        public String getCurrencySymbol() {
            return currencySymbol;
        }

        public Builder setCurrencySymbol(String currencySymbol) {
            this.currencySymbol = currencySymbol;
            return this;
        }

        /**
         * Sets the minimum integer digits to 1 and takes the fraction digits and symbol from the
         * Currency; setter calls made afterwards still override these.
         */
        public Builder setCurrency(final Currency currency) {

            minIntegerDigits = 1;

            fractionDigits = currency.getDefaultFractionDigits();
            currencySymbol = currency.getSymbol();

            return this;
        }

        /**
         * Only the text listener is attached here; the selection listener is first attached by the
         * watcher's first programmatic update or by clearText.
         */
        public <T extends EditText & ViewSelectable> CurrencyInputTextWatcher create(T editText) {

            final CurrencyInputTextWatcher textWatcher = new CurrencyInputTextWatcher(editText, minIntegerDigits, maxIntegerDigits, fractionDigits, isDecimalGroupingEnabled, currencySymbol);

            editText.addTextChangedListener(textWatcher);

            return textWatcher;
        }
    }
}
