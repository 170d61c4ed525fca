/*
 * Restricts numeric text input to edits whose complete resulting text matches a regular
 * expression. The key-event side still uses the supplied accepted characters and input type.
 */
package com.drarerio.android.text.method;

import android.text.Spanned;
import android.text.method.NumberKeyListener;

import com.drarerio.android.text.StringUtils;

import java.util.regex.Pattern;

public class PatternNumberKeyListener extends NumberKeyListener {

    private final Pattern mPattern;
    private final char[] mAcceptedChars;
    private final int mInputType;

    public PatternNumberKeyListener(Pattern pattern, char[] numbers, int inputType) {
        mPattern = pattern;
        mAcceptedChars = numbers;
        mInputType = inputType;
    }

    /**
     * Replaces NumberKeyListener's own filter entirely, so the accepted characters do not screen
     * pasted or committed text here; only the pattern does. The candidate text is built by
     * StringUtils.replace from the edit arguments. On a mismatch, the destination's current range
     * is returned as the replacement, which leaves the text unchanged. Returning null accepts the
     * edit as given.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence endChars = StringUtils.replace(source, start, end, dest, dstart, dend);
        if (!mPattern.matcher(endChars).matches()) {
            return dest.subSequence(dstart, dend);
        }
        return null;
    }

    @Override
    protected char[] getAcceptedChars() {
        return mAcceptedChars;
    }

    @Override
    public int getInputType() {
        return mInputType;
    }
}
