/*
 * Resolves the device locale to one of a fixed list of supported languages, falling back to
 * English, and derives a language key from it. getSupportedCurrentLocale does the matching. From
 * API 24 it uses the configuration's locale list, and below that the single configuration locale.
 * getSupportedLanguage builds on it and splits Chinese into simplified and traditional keys.
 */
package com.cisco.android.util;

import android.content.Context;
import android.os.Build;

import java.util.Arrays;
import java.util.Locale;

public class LocaleUtil {

    /**
     * Returns the lower-case language code, except that Chinese becomes "zh-CHT" for Taiwan and
     * "zh-CHS" for every other country. For example, zh_TW gives "zh-CHT", zh_HK gives "zh-CHS"
     * and fr_CA gives "fr".
     */
    public static String getSupportedLanguage(Context context) {
        Locale locale = getSupportedCurrentLocale(context);
        String language = locale.getLanguage().toLowerCase(Locale.ENGLISH);
        //translation for chinese simplified/traditional
        if (language.compareTo("zh") == 0){
            String country = locale.getCountry().toLowerCase(Locale.ENGLISH);
            if (country.equals("tw")){
                language = "zh-CHT";
            }else if (country.equals("cn")){
                language = "zh-CHS";
            }else {
                //it doesn't match any of the known case, we use default only chinese simplified content
                language = "zh-CHS";
            }
        }
        return language;
    }

    public static Locale getSupportedCurrentLocale(Context context) {
        // The pre-API-24 branch repeats these same codes in its own comparison, so both lists must
        // change together.
        String[] supportedLanguages = new String[]{
                "en",
                "fr",
                "es",
                "pt",
                "ja",
                "ko",
                "zh",
                "de",
                "ru",
                "it",
                "nl",
                "pl",
                "da",
                "sv",
                "fi",
                "nb",
                "cs",
                "hu"
        };
        Locale supportedCurrentLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Picks the first user-preferred locale whose language is supported and keeps the full
            // locale, such as de_AT, not just its language.
            supportedCurrentLocale = context.getResources().getConfiguration().getLocales()
                    .getFirstMatch(supportedLanguages);
            // getFirstMatch gives the list's first locale when none is supported.
            if (supportedCurrentLocale == null || !Arrays.asList(supportedLanguages).contains(supportedCurrentLocale.getLanguage())) {
                // Example: a preference list of only tr_TR matches nothing, so getFirstMatch
                // returns tr_TR. Its language "tr" is not in the array, so English is used.
                supportedCurrentLocale = Locale.ENGLISH;
            }
        } else {
            // Below API 24 only the single configuration locale is checked, and secondary
            // preferred languages are ignored.
            Locale locale = context.getResources().getConfiguration().locale;
            String language = locale.getLanguage().toLowerCase(Locale.ENGLISH);

            if (language.compareTo("en") == 0 ||
                    language.compareTo("fr") == 0 ||
                    language.compareTo("es") == 0 ||
                    language.compareTo("pt") == 0 ||
                    language.compareTo("ja") == 0 ||
                    language.compareTo("ko") == 0 ||
                    language.compareTo("zh") == 0 ||
                    language.compareTo("de") == 0 ||
                    language.compareTo("ru") == 0 ||
                    language.compareTo("it") == 0 ||
                    language.compareTo("nl") == 0 ||
                    language.compareTo("pl") == 0 ||
                    language.compareTo("da") == 0||
                    language.compareTo("sv") == 0 ||
                    language.compareTo("fi") == 0 ||
                    language.compareTo("nb") == 0 ||
                    language.compareTo("cs") == 0 ||
                    language.compareTo("hu") == 0) {
                supportedCurrentLocale = locale;
            } else {
                supportedCurrentLocale = Locale.ENGLISH;
            }
        }
        return supportedCurrentLocale;
    }
}
