package com.tf.cvcalc.ctrl.filter.biff;

/**
 * This is the abstract class of the BIFF filtered record type.
 */
public abstract class BiffRecord {

	/** the collection which the record belongs to */
	protected PivotAddl parent;

	/**
	 * Constructor.
	 * 
	 * @param pivotAddl the collection which the record belongs to
	 */
	BiffRecord(PivotAddl pivotAddl) {
		// Subclasses use this collection in toString to put its full name into the description.
		this.parent = pivotAddl;
	}

	/**
	 * Read binary filtered record.
	 * 
	 * @param stream RecordStream of the binary formant
	 */
	abstract public void read(RecordStream stream) ;
	
	/**
	 * Get the name of the record.
	 * 
	 * @return name of the filtered record type
	 */
	abstract public String getRecordName();

	/**
	 * Output the string representing the contents of the instance of the record.
	 * 
	 * @return the string representing the contents of the instance of the record
	 */
	@Override
	abstract public String toString();
	
}
