/*
 * Chooses the record reader for each record type found in this collection: -1 gives an end record,
 * 0 an identifier string and 1 a hierarchy record. 25 gives a flags record, and three named
 * constants give a caption, an auto-show record and an isxth record. Any other type returns null.
 */
package com.tf.cvcalc.ctrl.filter.biff;

public class PivotField12Container extends PivotAddl implements CollectionMarker {

	@Override
	protected String getName() {
		return "SXCField12_";		
	}	
	
	private static final short TYPE_SXDMEMBER_CAPTION_ID = (short) 0x0011;	
	private static final short TYPE_SXDMEMBER_ID = (short) 0x001C;
	private static final short TYPE_SXDSXRMITM_ID = (short) 0x0037;

	@Override
	protected BiffRecord createRecord(short type) {
		switch(type) {
			case -1 : return new EndRecord(this);
			case 0 : return new IdStringRecord(this);
			
			case 1 : return new HierarchyRecord(this);
			case 25 : return new Version12FlagsRecord(this);
			
			case TYPE_SXDMEMBER_CAPTION_ID : return new NamedStringRecord(this,
					"SXDMemberCaption");
			
			case TYPE_SXDSXRMITM_ID : return new AutoShowRecord(this);
			case TYPE_SXDMEMBER_ID : return new IsxthRecord(this);
			
			default: return null;
		}
	}
}
