package com.tf.cvcalc.ctrl.filter;

/**
 * Constants of the text filters.
 */
public interface TextFilterConstants {

    /** The separator of comma separated values. */
    String DEFAULT_DELIMITER = ",";
}
