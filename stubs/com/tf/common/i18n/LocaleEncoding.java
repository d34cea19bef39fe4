/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.common.i18n;

import org.apache.poi.util.CodePageUtil;
import org.apache.poi.util.LocaleID;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * The legacy (Windows "ANSI") code page of a locale, from Apache POI's locale table.
 */
public final class LocaleEncoding {

    private LocaleEncoding() {
    }

    /** The Windows code page of the locale (or of its language), or 0 if it has none. */
    public static int getCodePage(Locale locale) {
        LocaleID id = LocaleID.lookupByLanguageTag(locale.toLanguageTag());
        if (id == null) {
            id = LocaleID.lookupByLanguageTag(locale.getLanguage());
        }
        return id == null ? 0 : id.getDefaultCodepage();
    }

    /** The Java name of the locale's code page, or null if it has none. */
    public static String getEncoding(Locale locale) {
        int codePage = getCodePage(locale);
        try {
            return codePage > 0 ? CodePageUtil.codepageToEncoding(codePage, false) : null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
