/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.common.debug;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The log of the filters, written through java.util.logging under the category's name.
 */
public final class DebugLog {

    private DebugLog() {
    }

    /** Logs a detail that only helps while debugging. */
    public static void debug(DebugCategory category, String message) {
        Logger.getLogger(category.getName()).log(Level.FINE, message);
    }

    /** Logs a message of the normal course of work. */
    public static void log(DebugCategory category, String message) {
        Logger.getLogger(category.getName()).log(Level.FINE, message);
    }

    /** Logs a message with the exception that caused it. */
    public static void log(DebugCategory category, String message, Throwable t) {
        Logger.getLogger(category.getName()).log(Level.FINE, message, t);
    }

    /** Logs a failure. */
    public static void error(DebugCategory category, String message, Throwable t) {
        Logger.getLogger(category.getName()).log(Level.SEVERE, message, t);
    }
}
