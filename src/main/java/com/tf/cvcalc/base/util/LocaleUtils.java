package com.tf.cvcalc.base.util;

import java.util.Locale;

/**
 * Locale helpers.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /** The ISO 639 language code of the locale ("en" when it names none). */
    public static String toLanguageCode(Locale locale) {
        // toLanguageTag gives "und" for a locale without a language, such as Locale.ROOT.
        String language = locale.toLanguageTag().split("-")[0];
        return language.isEmpty() || language.equals("und") ? "en" : language;
    }
}
