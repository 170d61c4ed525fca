package com.drarerio.android.compat.text;

import android.icu.text.CaseMap;
import android.icu.text.Edits;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.annotation.RequiresApi;

import java.util.Locale;

public final class TextCompatUtils {

    private TextCompatUtils() {
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(source);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
        }
        return Html.fromHtml(source, imageGetter, tagHandler);
    }

    /**
     * @see #toUpperCase(Locale, CharSequence, boolean)
     */
    public static CharSequence toUpperCase(Locale locale, CharSequence source) {
        // Spans are carried over only when the source is itself a Spanned.
        return toUpperCase(locale, source, source instanceof Spanned);
    }

    /**
     * Returns the contents of the input chars with all characters converted to uppercase.
     * <p>
     * This method correctly handles:
     * <ul>
     * <li>1-to-1 character mapping, e.g. "a" -> "A"
     * <li>1-to-N character mapping, e.g. the German ß (U+00DF) maps to "SS"
     * <li>locale-sensitive mapping, e.g. LATIN SMALL LETTER I (U+0069) in the Turkish locale would map to LATIN CAPITAL LETTER
     * I WITH DOT ABOVE (U+0130)
     * <li>supplementary code points, i.e. UTF-16 surrogate pairs
     * </ul>
     * <p>
     * To enforce that all characters are either 1-to-1 mapped or removed, substitute unmapped characters, and ignore letter and
     * subgroup boundaries, consider using {@link android.icu.text.CaseMap#toUpper()}.
     * <p>
     * Note: This method is idempotent, i.e. {@code toUpperCase(toUpperCase(c, locale), locale)} returns the same result as
     * {@code toUpperCase(c, locale)}.
     *
     * @param source The input chars to be converted to uppercase.
     * @return the converted chars.
     * @see String#toUpperCase(Locale)
     */
    public static CharSequence toUpperCase(Locale locale, CharSequence source, boolean isSpanned) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Edits edits = new Edits();
            if (!isSpanned) {
                StringBuilder buffer = new StringBuilder();
                CaseMap.toUpper().apply(locale, source, buffer, edits);
                // Hands back the original object when nothing changed, so callers may receive the
                // same instance they passed in.
                return edits.hasChanges() ? buffer : source;
            }
            SpannableStringBuilder buffer = new SpannableStringBuilder();
            CaseMap.toUpper().apply(locale, source, buffer, edits);
            if (!edits.hasChanges()) {
                return source;
            }
            // One fine iterator serves all spans, because findSourceIndex moves it to each
            // requested index.
            Edits.Iterator fineIterator = edits.getFineIterator();
            final int sourceLength = source.length();
            final Spanned spanned = (Spanned) source;
            Object[] spans = spanned.getSpans(0, sourceLength, Object.class);
            for (Object span : spans) {
                int spanStart = spanned.getSpanStart(span), spanEnd = spanned.getSpanEnd(span);
                final int spanFlags = spanned.getSpanFlags(span);
                // Offsets equal to the source length map straight to the buffer end, because no
                // edit starts at that index.
                buffer.setSpan(span,
                    spanStart == sourceLength ? buffer.length() : toUpperMapToDest(fineIterator, spanStart),
                    spanEnd == sourceLength ? buffer.length() : toUpperMapToDest(fineIterator, spanEnd),
                    spanFlags);
            }
            return buffer;
        } else {
            // fallback to Java default
            if (locale == null) {
                // A null locale means the default locale, but only on this path; the ICU path
                // receives it unchanged.
                locale = Locale.getDefault();
            }
            if (isSpanned) {
                // Below API 29, the text is uppercased with String.toUpperCase and every span
                // keeps its original start, end and flags.
                SpannableStringBuilder builder = new SpannableStringBuilder(source.toString().toUpperCase(locale));
                final int sourceLength = source.length();
                final Spanned spanned = (Spanned) source;
                Object[] spans = spanned.getSpans(0, sourceLength, Object.class);
                for (Object span : spans) {
                    int spanStart = spanned.getSpanStart(span), spanEnd = spanned.getSpanEnd(span);
                    final int spanFlags = spanned.getSpanFlags(span);
                    builder.setSpan(span, spanStart, spanEnd, spanFlags);
                }
                return builder;
            } else {
                return source.toString().toUpperCase(locale);
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private static int toUpperMapToDest(Edits.Iterator fineIterator, int index) {
        // Maps a source offset to the matching offset in the uppercased text.
        fineIterator.findSourceIndex(index);
        // If the latest edit starts at our source index, then we have an edit of the right type.
        // Otherwise, the index had no change.
        if (index == fineIterator.sourceIndex()) {
            // An index at an edit's start maps to that edit's destination start, e.g. "aßb"
            // becomes "ASSB" and index 2 maps to 3.
            return fineIterator.destinationIndex();
        } else if (fineIterator.hasChange()) {
            // An index inside a changed span maps to the end of its replacement text.
            return fineIterator.destinationIndex() + fineIterator.newLength();
        } else {
            // Inside an unchanged run the offset from the run start is kept, e.g. in "aBCd" the
            // run "BC" starts at 1 in both texts, so index 2 maps to 1 + (2 - 1) = 2.
            return fineIterator.destinationIndex() + (index - fineIterator.sourceIndex());
        }
    }
}
