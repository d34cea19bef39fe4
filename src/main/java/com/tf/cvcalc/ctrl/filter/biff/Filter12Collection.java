/*
 * Maps record type codes of a filter collection to readers: code 0 gives an IdRecord, code -1
 * gives an EndRecord, and any other code gives null.
 */
package com.tf.cvcalc.ctrl.filter.biff;

/**
 * Collection of the SXCSXFilters12 records.
 */
public class Filter12Collection extends PivotAddl implements CollectionMarker {

	@Override
	protected BiffRecord createRecord(short type) {
		switch(type) {
		case TYPE_ID: return new IdRecord(this);
		case TYPE_END: return new EndRecord(this);
		}
		return null;
	}

	@Override
	protected String getName() {
		return "SXCSXFilters12_";
	}
}
