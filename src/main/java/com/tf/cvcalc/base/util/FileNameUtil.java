package com.tf.cvcalc.base.util;

/**
 * File path helpers.
 */
public final class FileNameUtil {

    private FileNameUtil() {
    }

    /** The file name of a path: what follows its last slash or backslash. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // With no slash, both lastIndexOf calls give -1 and the whole path comes back. "a/" gives
        // "".
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }
}
