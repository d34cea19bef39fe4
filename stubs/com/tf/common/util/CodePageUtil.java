/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.common.util;

import com.tf.common.i18n.LocaleEncoding;
import com.tf.common.i18n.LocaleManager;

/**
 * Code pages of OLE2 property sets.
 */
public final class CodePageUtil {

    /** UTF-16LE, for locales that have no legacy code page. */
    private static final int UNICODE = 1200;

    private CodePageUtil() {
    }

    /** The code page of the application's locale, or Unicode (1200) if it has none. */
    public static int getDefaultCodePage() {
        int codePage = LocaleEncoding.getCodePage(LocaleManager.getLocale());
        return codePage > 0 ? codePage : UNICODE;
    }
}
