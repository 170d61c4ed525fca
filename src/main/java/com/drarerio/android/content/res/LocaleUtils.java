/*
 * Resolves a Locale from a context's resources by handing ResourceCompatUtils the accepted
 * language codes and a fallback locale. The getCurrentLanguage overloads reduce that locale to its
 * language code.
 */
package com.drarerio.android.content.res;

import android.content.Context;

import com.drarerio.android.compat.ResourceCompatUtils;

import java.util.Locale;

public final class LocaleUtils {

    private LocaleUtils() {

    }
    
    public static String getCurrentLanguage(Context context, String[] acceptedLanguages) {
        return getLocale(context, acceptedLanguages).getLanguage();
    }
    
    public static String getCurrentLanguage(Context context, String[] acceptedLanguages, Locale defaultLocale) {
        return getLocale(context, acceptedLanguages, defaultLocale).getLanguage();
    }
    
    /**
     * With no default given, Locale.ENGLISH is the fallback.
     */
    public static Locale getLocale(Context context, String[] acceptedLanguages) {
        return ResourceCompatUtils.getConfigurationLocale(context.getResources(), acceptedLanguages, Locale.ENGLISH);
    }
    
    public static Locale getLocale(Context context, String[] acceptedLanguages, Locale defaultLocale) {
        return ResourceCompatUtils.getConfigurationLocale(context.getResources(), acceptedLanguages, defaultLocale);
    }
    
}
