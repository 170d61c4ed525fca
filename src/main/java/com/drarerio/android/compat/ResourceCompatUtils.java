package com.drarerio.android.compat;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.os.LocaleListCompat;

import java.util.Locale;

/**
 * Compatibility class for several functions under android.content.res.
 */
public final class ResourceCompatUtils {

    private ResourceCompatUtils() {
    }

    /**
     * Returns the drawable at the specified index, or null if there is no value there.
     */
    public static Drawable getDrawable(final TypedArray array, final int index) {
        // Returns null when the attribute is unset, instead of letting TypedArray resolve a
        // missing value.
        return array.hasValue(index) ? array.getDrawable(index) : null;
    }

    /**
     * Returns the best matching Locale from the set of supported locale's based on the current
     * configuration locale.
     *
     * @param resources        Resources holding the configuration locale list.
     * @param supportedLocales The set of specific supported locales you are interested in matching against.
     * @param defaultLocale    Defines the default locale you wish to have supplied should none of the
     *                         supported locales be found in the configuration. It can safely be set to null
     *                         if you are not interested in it being returned.
     * @return Either the best matching supported locale, if one matches, or the first locale in LocaleList as a
     * fallback or the user supplied default locale.
     */
    public static Locale getConfigurationLocale(final Resources resources, final String[] supportedLocales, final Locale defaultLocale) {
        final Locale locale;
        final LocaleListCompat localeList;

        // From N the full configured locale list is used. Before N the list holds only the single
        // configuration locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            localeList = LocaleListCompat.wrap(resources.getConfiguration().getLocales());
        } else {
            localeList = LocaleListCompat.create(resources.getConfiguration().locale);
        }

        // A null supportedLocales skips matching and returns the first configured locale.
        if (supportedLocales == null) {
            locale = localeList.get(0);
        } else {
            final Locale matchedLocale = localeList.getFirstMatch(supportedLocales);
            if (matchedLocale != null) {
                locale = matchedLocale;
            } else if (defaultLocale == null) {
                locale = localeList.get(0);
            } else {
                locale = defaultLocale;
            }
        }

        return locale;
    }

    /**
     * Returns a locale list based on the current configuration.
     */
    public static LocaleListCompat getConfigurationLocales(final Resources resources) {
        final LocaleListCompat localeList;
        // Same version split as getConfigurationLocale, so both methods see the same list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            localeList = LocaleListCompat.wrap(resources.getConfiguration().getLocales());
        } else {
            localeList = LocaleListCompat.create(resources.getConfiguration().locale);
        }
        return localeList;
    }
}
