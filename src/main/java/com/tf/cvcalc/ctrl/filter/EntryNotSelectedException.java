package com.tf.cvcalc.ctrl.filter;

import java.io.IOException;

/** A zip file was given without the name of the entry to load; the message is the file name. */
public class EntryNotSelectedException extends IOException {

    /**
     * Being an IOException, an earlier catch of IOException would take it too.
     */
    public EntryNotSelectedException(String message) {
        super(message);
    }
}
