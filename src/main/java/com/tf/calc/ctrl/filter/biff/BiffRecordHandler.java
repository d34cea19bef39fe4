package com.tf.calc.ctrl.filter.biff;

import com.tf.cvcalc.ctrl.filter.biff.RecordStream;

/**
 * Base for parsers that read from a shared record stream. Subclasses implement execute() and read
 * through context.
 */
public abstract class BiffRecordHandler {
	
	/** The record stream. */
	protected RecordStream context;
	
	/**
	 * The Constructor.
	 * 
	 * @param context the record stream.
	 */
	public BiffRecordHandler(RecordStream context) {
		this.context = context;
	}
	
    /**
     * The method which executes parsing process.
     *
     * @throws Exception thrown when any exception occurred
     */
    public abstract void execute() throws Exception;
    
}
