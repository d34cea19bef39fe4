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
