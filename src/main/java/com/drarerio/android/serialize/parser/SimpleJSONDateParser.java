/*
 * Formats and parses Date values as text using one primary SimpleDateFormat pattern plus optional
 * fallback patterns, all on one time zone. Every setter funnels into setFormat(pattern, tzId),
 * which rebuilds the primary formatter and then the alternatives, so a changed zone or pattern
 * reaches all of them. Public methods are synchronized because the formatters are shared mutable
 * state and SimpleDateFormat is not thread-safe.
 */
package com.drarerio.android.serialize.parser;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SimpleJSONDateParser implements JSONDateParser {

    private static final String LOG_TAG = "SimpleJSONDateParser";

    private SimpleDateFormat formatter;
    private SimpleDateFormat[] alternativeFormatters;
    private String format;
    private String[] alternativeFormats;
    private String timeZoneId;

    public synchronized String getFormat() {
        return format;
    }

    public synchronized void setFormat(String pattern) {
        setFormat(pattern, this.timeZoneId);
    }

    public synchronized String getTimeZoneId() {
        return timeZoneId;
    }

    public synchronized void setTimeZoneId(String tzId) {
        setFormat(this.format, tzId);
    }

    public synchronized TimeZone getTimeZone() {
        if (formatter == null) {
            return null;
        }
        return formatter.getTimeZone();
    }

    /**
     * A true useUtc maps to the id "GMT"; false passes a null id, which leaves the formatter on
     * the default time zone.
     */
    public synchronized void setFormat(String pattern, boolean useUtc) {
        setFormat(pattern, useUtc ? "GMT" : null);
    }

    public synchronized void setFormat(String pattern, String tzId) {

        this.format = pattern;
        this.timeZoneId = tzId;
        // The alternatives are rebuilt after the primary so every fallback picks up the new time
        // zone; during construction alternativeFormats is still null, so none are built.
        formatter = instantiateFormatter(pattern, tzId);

        // Re-set alternative formats
        setAlternativeFormats(this.alternativeFormats);
    }

    public synchronized void setAlternativeFormats(String[] patterns) {

        alternativeFormats = patterns;

        // Null and empty arrays are kept distinct here, but parse treats both as having no
        // fallbacks.
        if (alternativeFormats == null) {
            alternativeFormatters = null;
        } else if (alternativeFormats.length == 0) {
            alternativeFormatters = new SimpleDateFormat[0];
        } else {
            alternativeFormatters = new SimpleDateFormat[alternativeFormats.length];
            for (int i = 0; i < alternativeFormats.length; ) {
                alternativeFormatters[i] = instantiateFormatter(alternativeFormats[i], this.timeZoneId);
                i++;
            }
        }
    }

    public SimpleJSONDateParser(final String pattern, boolean useUtc) {
        setFormat(pattern, useUtc);
    }

    public SimpleJSONDateParser(final String pattern, final String tzId) {
        setFormat(pattern, tzId);
    }

    @Override
    public synchronized String format(final Date date) {
        if (date == null) {
            return null;
        }

        return formatter.format(date);
    }

    @Override
    public synchronized Date parse(final String json) {
        // Null or empty input yields null without trying any format or logging.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        // Parse the date string with the formatter
        try {
            return formatter.parse(json);
        } catch (ParseException pe) {
            // Do nothing
        }

        Log.w(LOG_TAG, "Could not parse date of '" + json + "' with format '" + format + "'.");

        // Fallbacks are tried in array order and the first that parses wins; each failure logs a
        // warning, and null is returned when every format fails.
        if (alternativeFormatters != null && alternativeFormatters.length > 0) {

            for (int i = 0; i < alternativeFormatters.length; i++) {
                try {
                    return alternativeFormatters[i].parse(json);
                } catch (ParseException pe) {
                    // Do nothing
                }

                Log.w(LOG_TAG, "Could not parse date of '" + json + "' with format '" + alternativeFormats[i] + "'.");
            }
        }

        return null;
    }

    private static SimpleDateFormat instantiateFormatter(String pattern, String tzId) {

        // Locale.ENGLISH fixes month and day names, so parsing and formatting do not depend on the
        // device locale.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);

        // A null or empty id keeps the default time zone; an id TimeZone does not recognise
        // resolves to GMT.
        if (!TextUtils.isEmpty(tzId)) {
            formatter.setTimeZone(TimeZone.getTimeZone(tzId));
        }

        return formatter;
    }
}
