/*
 * Builds regular expressions and character sets that limit what can be typed into numeric fields.
 * The patterns are meant to be tested with matches() against the whole candidate text, as
 * PatternNumberInputFilter does. The int-based overloads use quantifiers such as {0,n} and *, so
 * they accept an empty string and partial input such as "12." while the user is still typing. The
 * DecimalFormat overload takes its separators, grouping size and fraction-digit limits from the
 * format, and getValidDecimalSeparator escapes any separator that is a regex metacharacter.
 */
package com.drarerio.android.text;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.regex.Pattern;

public final class InputPatterns {
	private InputPatterns() {
	}

	/**
	 * The first digit must be 1-9 and an optional slash may be followed by any digits, so "12/"
	 * and "12/3" match while "0" and "/3" do not.
	 */
	public static final Pattern PATTERN_THAI_ADDRESS = Pattern.compile("[1-9][0-9]*(/[0-9]*)?");

	public static final char[] ACCEPTED_CHARS_THAI_ADDRESS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '/' };

	public static final char[] ACCEPTED_CHARS_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

	public static final char[] ACCEPTED_CHARS_DECIMALS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.' };

	public static final char[] ACCEPTED_CHARS_CURRENCY = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', ',' };

	public static Pattern generateDecimalNumberPattern(int decimalPlaces) {
		if (decimalPlaces == 0) {
			return Pattern.compile("[0-9]*");
		} else {
			// With decimalPlaces 2 this compiles [0-9]*(\.[0-9]{0,2})?, which accepts "", "5." and
			// ".25" but rejects "1.234".
			return Pattern.compile("[0-9]*(\\.[0-9]{0," + decimalPlaces + "})?");
		}
	}

	public static Pattern generateDecimalNumberPattern(int wholePlaces, int decimalPlaces) {
		return generateDecimalNumberPattern(wholePlaces, decimalPlaces, false);
	}

	/**
	 * The sign may appear only at the start. With wholePlaces 3, decimalPlaces 1 and a sign,
	 * "-12.5" matches but "1234" does not.
	 */
	public static Pattern generateDecimalNumberPattern(int wholePlaces, int decimalPlaces, boolean supportSign) {
		String beginPattern;
		if (supportSign) {
			beginPattern = "[-+]?[0-9]{0," + wholePlaces + "}";
		} else {
			beginPattern = "[0-9]{0," + wholePlaces + "}";
		}

		if (decimalPlaces != 0) {
			return Pattern.compile(beginPattern + "(\\.[0-9]{0," + decimalPlaces + "})?");
		} else {
			return Pattern.compile(beginPattern);
		}
	}

	/**
	 * With grouping size 3 and ',' the leading part accepts "1,234,567" but rejects "1234". With
	 * two minimum and two maximum fraction digits, "1.50" passes and "1.5" fails. At least one
	 * digit is always required before any separator.
	 */
	public static Pattern generateDecimalNumberPattern(DecimalFormat df) {
		DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();

		final String leadingPattern;
		if (df.isGroupingUsed()) {
			final int groupingSize = df.getGroupingSize();
			leadingPattern = "([0-9]{1," + groupingSize + "})(" +
					getValidDecimalSeparator(symbols.getGroupingSeparator()) + "[0-9]{" + groupingSize + "})*";
		} else {
			leadingPattern = "[0-9]+";
		}

		final int minDecimalDigits = df.getMinimumFractionDigits();
		final int maxDecimalDigits = df.getMaximumFractionDigits();
		final String trailingPattern = "(" + getValidDecimalSeparator(symbols.getDecimalSeparator()) +
				"[0-9]{" + minDecimalDigits + "," + maxDecimalDigits + "})?";

		return Pattern.compile(leadingPattern + trailingPattern);
	}

	public static final String RESERVED_REGEX_CHARS = ".*?^$";

	/**
	 * Only characters listed in RESERVED_REGEX_CHARS get a backslash, so '.' becomes "\." and
	 * matches a literal dot, while ',' is returned unchanged.
	 */
	public static String getValidDecimalSeparator(char decimalSeparator) {
		if (RESERVED_REGEX_CHARS.indexOf(decimalSeparator) >= 0) {
			return "\\" + decimalSeparator;
		} else {
			return decimalSeparator + "";
		}
	}
}
