package com.tf.cvcalc.doc.filter;

/**
 * An importer that reads a whole sub-stream (such as a pivot cache) into the model when run.
 */
public interface FilterImporter {

    /**
     * Declares Throwable, so callers must also be ready for errors.
     */
    void execute() throws Throwable;
}
