package com.tf.cvcalc.ctrl.filter;

/**
 * A load or save that the user stopped; loaders pass it on unchanged rather than reporting a
 * failed file.
 */
public class FilterAbortException extends FilterException {

    /**
     * A FilterException, so a catch of FilterException takes it as well; test this type first.
     */
    public FilterAbortException(int errorCode) {
        super(errorCode);
    }
}
