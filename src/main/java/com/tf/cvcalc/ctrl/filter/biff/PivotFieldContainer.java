/*
 * Chooses the record reader for each of three types: -1 gives an end record, 0 an identifier
 * string and 2 a flags record. Any other type returns null.
 */
package com.tf.cvcalc.ctrl.filter.biff;

public class PivotFieldContainer extends PivotAddl implements CollectionMarker {

	@Override
	protected String getName() {
		return "SXCField_";		
	}
	
	@Override
	protected BiffRecord createRecord(short type) {
		switch(type) {
			case -1 : return new EndRecord(this);
			case 0 : return new IdStringRecord(this);
			case 2 : return new Version10FlagsRecord(this);
			
			default : return null;
		}
	}	
}
