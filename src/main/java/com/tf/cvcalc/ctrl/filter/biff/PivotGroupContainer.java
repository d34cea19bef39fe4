/*
 * Chooses the record reader for each record type: -1 gives an end record, 0 an identifier string,
 * 7 a group info record and 8 a member record. Any other type returns null.
 */
package com.tf.cvcalc.ctrl.filter.biff;

public class PivotGroupContainer extends PivotAddl implements CollectionMarker {

	@Override
	protected String getName() {
		return "SXCGroup_";		
	}
	
	private static final short TYPE_SXDGROUP_ID =  (short) 0x0007;
	private static final short TYPE_SXDGROUP_ITEM_ID =  (short) 0x0008;
	
	@Override
	protected BiffRecord createRecord(short type) {
		switch(type) {
			case -1 : return new EndRecord(this);
			case 0 : return new IdStringRecord(this);
			
			case TYPE_SXDGROUP_ID : return new GroupInfoRecord(this);
			case TYPE_SXDGROUP_ITEM_ID : return new MemberRecord(this);
			
			default : return null;
		}
	}
}
