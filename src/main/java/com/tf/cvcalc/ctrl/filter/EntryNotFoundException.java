package com.tf.cvcalc.ctrl.filter;

import java.io.IOException;

/** The entry chosen from a zip file is not in it. */
public class EntryNotFoundException extends IOException {

    /**
     * Being an IOException, it passes through any method that declares IOException.
     */
    public EntryNotFoundException(String message) {
        super(message);
    }
}
