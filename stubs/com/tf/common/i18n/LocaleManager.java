/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.common.i18n;

import java.util.Locale;

/**
 * The locale of the application.
 */
public final class LocaleManager {

    private LocaleManager() {
    }

    /** The locale the application runs in: that of the JVM. */
    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
