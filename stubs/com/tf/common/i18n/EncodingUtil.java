/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.common.i18n;

import java.nio.charset.Charset;

/**
 * Text encodings.
 */
public final class EncodingUtil {

    private EncodingUtil() {
    }

    /** The encoding of this platform, used where no encoding is given. */
    public static String getDefaultEncoding() {
        return Charset.defaultCharset().name();
    }
}
