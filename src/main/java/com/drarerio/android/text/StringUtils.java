/*
 * Static text helpers: joining and splitting, reading a stream into a string, lines or bytes,
 * comparing and choosing strings that may be null, searching string arrays, and building the
 * post-edit text that PatternNumberInputFilter tests. The only shared state is LOG_TAG, which is
 * used when closing a stream fails.
 */
package com.drarerio.android.text;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.drarerio.android.compat.CharsetCompat;
import com.drarerio.android.compat.text.TextCompatUtils;
import com.drarerio.jvm.functions.NullSafetyProcedure1;
import com.drarerio.util.Hex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class StringUtils {
	private static final String LOG_TAG = "StringUtils";

	public static boolean textIsValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static String join(String delimiter, Collection<?> list) {
		return join(delimiter, true, list);
	}

	/**
	 * @param filterOutEmptyStrings
	 *            - if true, any null or empty values will be filtered out from the join result
	 */
	public static String join(String delimiter, boolean filterOutEmptyStrings, Collection<?> list) {
		if (list == null || list.size() == 0) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (Object o : list) {
			if (filterOutEmptyStrings && (o == null || o.toString().length() == 0)) {
				continue;
			}

			sb.append(o).append(delimiter);
		}

		// This branch is reached only when every element was filtered out, leaving sb empty, so it
		// returns "" instead of taking a substring with a negative end. Example: ", " with ["a",
		// null, "b"] builds "a, b, " and returns "a, b".
		if (sb.length() < delimiter.length()) {
			return sb.toString().trim();
		}

		return sb.substring(0, sb.length() - delimiter.length());
	}

	public static String join(String delimiter, String... list) {
		// The cast passes the String array as the varargs array itself rather than as a single
		// element.
		return join(delimiter, true, (Object[]) list);
	}

	/**
	 * @param filterOutEmptyStrings
	 *            - if true, any null or empty values will be filtered out from the join result
	 */
	public static String join(String delimiter, boolean filterOutEmptyStrings, Object... list) {
		if (list == null || list.length == 0) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (Object o : list) {
			if (filterOutEmptyStrings && (o == null || o.toString().length() == 0)) {
				continue;
			}

			sb.append(o).append(delimiter);
		}

		if (sb.length() < delimiter.length()) {
			return sb.toString().trim();
		}

		return sb.substring(0, sb.length() - delimiter.length());
	}

	/**
	 * Nothing is filtered here. For example, "," with 1, 2 and 3 gives "1,2,3".
	 */
	public static String joinInt(String delimiter, int... list) {
		if (list == null || list.length == 0) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (int i : list) {
			sb.append(i).append(delimiter);
		}

		if (sb.length() < delimiter.length()) {
			return sb.toString().trim();
		}

		return sb.substring(0, sb.length() - delimiter.length());
	}

	/**
	 * A null str returns null. "1,2,3" split on "," gives [1, 2, 3]. An empty str splits into one
	 * empty token, so Integer.parseInt throws NumberFormatException, as it does for any
	 * non-numeric token.
	 */
	public static ArrayList<Integer> splitToIntegerList(String regex, String str) {
		if (str == null) {
			return null;
		}

		String[] strArr = str.split(regex);
		ArrayList<Integer> intList = new ArrayList<Integer>();
		for (String s : strArr) {
			intList.add(Integer.parseInt(s));
		}

		return intList;
	}

	/**
	 * Follows the same rules as splitToIntegerList, but parses each token with Long.parseLong.
	 */
	public static ArrayList<Long> splitToLongList(String regex, String str) {
		if (str == null) {
			return null;
		}

		String[] strArr = str.split(regex);
		ArrayList<Long> longList = new ArrayList<Long>();
		for (String s : strArr) {
			longList.add(Long.parseLong(s));
		}

		return longList;
	}

	private static final int BUFFER_SIZE = 8192;

	public static String readString(InputStream in) throws IOException {
		return readString(in, "UTF-8");
	}

	/**
	 * An unknown charset name throws before the reader is created, so isr stays null and the
	 * finally block has nothing to close.
	 */
	public static String readString(InputStream in, String charsetName) throws IOException {
		InputStreamReader isr = null;
		try {
			Charset charset = Charset.forName(charsetName);
			isr = new InputStreamReader(in, charset);

			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[BUFFER_SIZE];
			int read;

			// read returns -1 at end of stream. Only the count actually read is appended, so stale
			// buffer contents are never copied.
			while ((read = isr.read(buffer)) >= 0) {
				sb.append(buffer, 0, read);
			}

			// The result is trimmed, so leading and trailing whitespace in the stream is lost.
			return sb.toString().trim();

		} finally {
			// Closing the reader also closes the caller's stream. A close failure is logged rather
			// than thrown, so it cannot hide the result or an earlier exception.
			if (isr != null) {
				try {
					isr.close();
				} catch (Exception e) {
					Log.e(LOG_TAG, "Cannot close InputStreamReader.", e);
				}
			}
		}
	}

	public static ArrayList<String> readLines(InputStream in) throws IOException {
		return readLines(in, "UTF-8");
	}

	public static ArrayList<String> readLines(InputStream in, String charsetName) throws IOException {
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			Charset charset = Charset.forName(charsetName);
			isr = new InputStreamReader(in, charset);
			br = new BufferedReader(isr);

			ArrayList<String> lines = new ArrayList<String>();
			String line;
			// readLine strips line terminators, so the returned lines contain none.
			while ((line = br.readLine()) != null) {
				lines.add(line);
			}

			return lines;

		} finally {
			// Each close is attempted and logged separately, so a failure on the first still lets
			// the second run.
			if (isr != null) {
				try {
					isr.close();
				} catch (Exception e) {
					Log.e(LOG_TAG, "Cannot close InputStreamReader.", e);
				}
			}

			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
					Log.e(LOG_TAG, "Cannot close BufferedReader.", e);
				}
			}
		}
	}

	public static byte[] readByteArray(InputStream in) throws IOException {
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		try {
			bis = new BufferedInputStream(in);
			baos = new ByteArrayOutputStream();

			int read;
			byte[] buffer = new byte[BUFFER_SIZE];
			while ((read = bis.read(buffer)) >= 0) {
				baos.write(buffer, 0, read);
			}

			return baos.toByteArray();

		} finally {

			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
					Log.e(LOG_TAG, "Cannot close BufferedInputStream.", e);
				}
			}

			if (baos != null) {
				baos.close();
			}
		}
	}

	public static String convertToHexString(byte[] bytes) {
		return new Hex(bytes).toString();
	}

	/**
	 * Returns null for null input and a zero-length array for empty input; any other text is
	 * encoded as UTF-8.
	 */
	public static byte[] toByteArray(String str) {
		if (str == null) {
			return null;

		} else if (str.isEmpty()) {
			return new byte[0];

		} else {
			return str.getBytes(CharsetCompat.UTF_8);
		}
	}

	public static String truncateText(String text, int maxLength) {
		if (text == null || text.length() == 0) {
			return text;
		}

		final String threeDots = "...";
		if (text.length() <= maxLength) {
			return text;
		}

		// "Hello world" with maxLength 8 becomes "Hello...", which is five characters plus the
		// three dots. When text is longer than maxLength, maxLength must be at least 3, or the
		// substring end is negative and substring throws.
		return text.substring(0, maxLength - threeDots.length()) + threeDots;
	}

	public static String getFirstValidString(String... strings) {
		if (strings == null || strings.length <= 0) {
			return "";
		}

		for (String s : strings) {
			// TextUtils.isEmpty treats null and "" as empty, so a whitespace-only string counts as
			// valid and is returned.
			if (!TextUtils.isEmpty(s)) {
				return s;
			}
		}

		return "";
	}

	public static int compare(String s1, String s2) {
		return compare(s1, s2, false);
	}

	/**
	 * Compares this String to another String, ignoring case if set to true. The comparison is based on the Unicode identifier of each character in the Strings.
	 * A null String precedes any non-null String.
	 * 
	 * @return 0 if the Strings are equivalent, a negative number if {@code s1} precedes {@code s2} or a positive number if {@code s1} follows {@code s2}.
	 */
	public static int compare(String s1, String s2, boolean ignoreCase) {
		if (s1 == null && s2 == null) {
			return 0;
		} else if (s1 == null) {
			return -1;
		} else if (s2 == null) {
			return 1;
		}

		return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
	}

	public static String concat(String... strings) {
		if (strings == null || strings.length == 0) {
			return "";
			
		} else if (strings.length == 1) {
			return strings[0];

		} else {
			StringBuilder sb = new StringBuilder();
			for (String string : strings) {
				sb.append(string);
			}

			return sb.toString();
		}
	}

	// ==============================
	// Compat
	// ==============================

	@Deprecated
	public static Spanned fromHtmlCompat(String html) {
		return TextCompatUtils.fromHtml(html);
	}

	@Deprecated
	public static Spanned fromHtmlCompat(String source, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
		return TextCompatUtils.fromHtml(source, imageGetter, tagHandler);
	}

	// ==============================
	// Input Filter Utils
	// ==============================

	public static CharSequence replace(CharSequence rawText, int start, int end, Spanned dest, int dstart, int dend) {
		// Builds the text dest would hold after InputFilter replaces dest[dstart, dend) with
		// rawText[start, end). For example, with dest "12.5", dstart = dend = 4 and rawText "6",
		// the result is "12.56".
		SpannableStringBuilder modifiedString = new SpannableStringBuilder();

		// Beginning part
		modifiedString.append(dest, 0, dstart);

		// Middle part
		modifiedString.append(rawText, start, end);

		// End part
		modifiedString.append(dest, dend, dest.length());

		return modifiedString;
	}

	// ==============================
	// Search Index
	// ==============================

	public static int findStringIndex(String[] stringArray, String aString, boolean ignoreCase) {
		final int index;

		if (ignoreCase) {
			index = findStringIndexIgnoreCase(stringArray, aString);
		} else {
			// binarySearch needs stringArray sorted in natural order. When the string is absent it
			// returns a negative insertion point rather than -1, unlike the ignore-case path.
			index = Arrays.binarySearch(stringArray, aString);
		}

		return index;
	}

	private static int findStringIndexIgnoreCase(String[] stringArray, String dBString) {
		// This is a linear scan, so the array needs no sorting. It returns the first
		// case-insensitive match, or -1 if there is none.
		for (int i = 0; i < stringArray.length; i++) {
			if (dBString.compareToIgnoreCase(stringArray[i]) == 0) {
				return i;
			}
		}

		return -1;
	}

	public static <P extends CharSequence> void takeNonBlankText(P text,
			NullSafetyProcedure1<P> procedure) {
		// The procedure runs only for non-null, non-empty text; whitespace-only text still reaches
		// it.
		if (text == null || TextUtils.isEmpty(text)) {
			return;
		}

		procedure.apply(text);
	}
}
