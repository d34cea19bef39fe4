package com.tf.cvcalc.ctrl.filter;

/**
 * A filter that reports how far its work has got, for a progress display.
 */
public interface ProgressReporter {

    /** The value of the finished work. */
    int getMaxProgress();

    /** The value of the work done so far. */
    int getCurrentProgress();

    /** The amount by which the progress moves in one step. */
    int getProgressStep();
}
