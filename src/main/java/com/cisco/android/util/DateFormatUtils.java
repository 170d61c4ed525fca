/*
 * Formats dates for several screens in the device's supported locale, and each screen uses its own
 * fixed mix of date and time styles. Each public method passes its own cache to formatDate. On
 * first use for a language key, formatDate builds a java.text.DateFormat and then reuses it. The
 * caches are static maps that last for the whole process.
 */
package com.cisco.android.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DateFormatUtils {
    /**
     * Keyed by LocaleUtil.getSupportedLanguage, so all locales mapping to one key share the
     * formatter built for whichever came first. For example, pt_BR and pt_PT both map to "pt".
     */
    private final static HashMap<String, DateFormat> sEventDateLocaleFormatterMap = new HashMap<String, DateFormat>();
    private final static HashMap<String, DateFormat> sEventVideoDateLocaleFormatterMap = new HashMap<String, DateFormat>();
    private final static HashMap<String, DateFormat> sDistiMinutesDateLocaleFormatterMap = new HashMap<String, DateFormat>();
    private final static HashMap<String, DateFormat> sQuietTimeLocaleFormatterMap = new HashMap<String, DateFormat>();
    private final static HashMap<String, DateFormat> sPromotionExpiryDateLocaleFormatterMap = new HashMap<>();

    public static String formatEventDate(Context context, Date date) {
        return formatDate(context, date, sEventDateLocaleFormatterMap, DateFormat.MEDIUM, DateFormat.SHORT);
    }

    public static String formatEventVideoDate(Context context, Date date) {
        return formatDate(context, date, sEventVideoDateLocaleFormatterMap, DateFormat.SHORT, null);
    }

    public static String formatDistiMinutesDate(Context context, Date date) {
        return formatDate(context, date, sDistiMinutesDateLocaleFormatterMap, DateFormat.MEDIUM, null);
    }

    public static String formatQuietTime(Context context, Date date) {
        // Time only, in SHORT style, with no date part.
        return formatDate(context, date, sQuietTimeLocaleFormatterMap, null, DateFormat.SHORT);
    }
    public static String formatPromotionExpiryDate(Context context, Date date) {
        return formatDate(context, date, sPromotionExpiryDateLocaleFormatterMap, DateFormat.MEDIUM, null);
    }

    private static String formatDate(Context context, Date date, HashMap<String, DateFormat> dateFormatMap, Integer datePart, Integer timePart) {
        // A null date, or a call that gives neither style, yields an empty string instead of a
        // formatted value.
        if (date == null || (datePart == null && timePart == null)) {
            return "";
        }

        String supportedLanguage = LocaleUtil.getSupportedLanguage(context);

        DateFormat dateFormat;
        // A cache hit skips the locale lookup entirely.
        if (dateFormatMap.containsKey(supportedLanguage)) {
            dateFormat = dateFormatMap.get(supportedLanguage);
        } else {
            Locale locale = LocaleUtil.getSupportedCurrentLocale(context);
            // The styles choose the factory: both present gives a date-time formatter, otherwise
            // only the non-null part is formatted.
            if (datePart != null && timePart != null) {
                dateFormat = DateFormat.getDateTimeInstance(datePart, timePart, locale);
            } else if (datePart != null) {
                dateFormat = DateFormat.getDateInstance(datePart, locale);
            } else {
                dateFormat = DateFormat.getTimeInstance(timePart, locale);
            }

            dateFormatMap.put(supportedLanguage, dateFormat);
        }

        if (dateFormat != null) {
            return dateFormat.format(date);
        }

        return "";
    }
}
