/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.common.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages shown to the user, looked up by key in the bundle {@code com.tf.common.util.messages}.
 */
public final class Messages {

    private static final String BUNDLE = "com.tf.common.util.messages";

    private Messages() {
    }

    /** The message of this key, with {0} replaced by {@code arg}; the key itself if unknown. */
    public static String getString(String key, String arg) {
        try {
            return MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), arg);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
