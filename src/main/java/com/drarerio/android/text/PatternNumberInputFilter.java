/*
 * An Android InputFilter that keeps an edit only when the resulting text fully matches the given
 * pattern.
 */
package com.drarerio.android.text;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class PatternNumberInputFilter implements InputFilter {
	private final Pattern mPattern;

	public PatternNumberInputFilter(Pattern pattern) {
		mPattern = pattern;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Replace the edited text with source
		CharSequence newText = StringUtils.replace(source, start, end, dest, dstart, dend);

		if (mPattern.matcher(newText).matches()) {
			return null;

		} else {
			// Returning null keeps the edit. Returning the replaced slice of dest puts the old
			// text back, which cancels the edit.
			return dest.subSequence(dstart, dend);
		}
	}
}
