package com.tf.cvcalc.doc.filter;

/**
 * A reader that handles one group of records of a stream when run.
 */
public interface FilterHandler {

    /**
     * May throw any Exception, so callers must catch more than IOException.
     */
    void execute() throws Exception;
}
