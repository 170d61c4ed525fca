/*
 * Static display helpers for URLs, phone numbers and hourly time labels.
 */
package com.cisco.android.pems.util;

import android.text.TextUtils;

import java.util.Locale;

public class CommonUtil {
    public static String refineUrl(String url) {
        if (url.contains(" "))
            url = url.replace(" ", "%20");
        return url;
    }

    /**
     * With country code "44" and phone "123", the result is "+44 123". A null or empty code
     * returns the phone as given.
     */
    public static String getDisplayContactPhone(String phone, String countryCode) {
        if (phone == null)
            return null;
        boolean isEmpty = TextUtils.isEmpty(countryCode);
        if (!isEmpty) {
            phone = String.format("+%s %s", countryCode, phone);
        }
        return phone;
    }

    private static final String TIME_LIST_VALUE_FORMAT = "%d:00 %s";
    private static final String AM = "AM";
    private static final String PM = "PM";

    private static CharSequence[] sTimeListValues;

    /**
     * The index is the hour of day: 0 gives "0:00 AM", 12 gives "12:00 PM" and 13 gives "1:00 PM".
     * The array is built once, and the same array is returned on every later call.
     */
    public static CharSequence[] getTimeListValues() {
        if (sTimeListValues == null) {
            sTimeListValues = new CharSequence[24];
            for (int i = 0; i < 24; i++) {
                sTimeListValues[i] = String.format(Locale.ENGLISH, TIME_LIST_VALUE_FORMAT, i <= 12 ? i : i - 12, i < 12 ? AM : PM);
            }
        }
        return sTimeListValues;
    }
}
