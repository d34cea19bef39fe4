package com.tf.cvcalc.doc;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of the spreadsheet model and its filters, from the CalcResources bundle.
 */
public final class CalcResources {

    /**
     * The bundle is loaded once, when the class is first used; if it is missing, the class cannot
     * be initialised.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.tf.cvcalc.doc.CalcResources");

    private CalcResources() {
    }

    /** The message of the key; the key itself if the bundle has none. */
    public static String getString(String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // Returning the key still gives the caller text to show.
            return key;
        }
    }
}
