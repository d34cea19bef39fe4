/*
 * Maps record type codes of a member-groups collection to readers: 0 gives an IdRecord, the local
 * code 35 gives a GroupHashMapRecord, and -1 gives an EndRecord. Other codes give null.
 */
package com.tf.cvcalc.ctrl.filter.biff;

/**
 * Collection of the SXCSXMgs records.
 */
public class MemberGroupsCollection extends PivotAddl implements CollectionMarker {
	
	private static final short TYPE_GROUP_HASH_MAP = 35;
	
	@Override
	protected BiffRecord createRecord(short type) {
		switch(type) {
		case TYPE_ID: return new IdRecord(this);
		case TYPE_GROUP_HASH_MAP: return new GroupHashMapRecord(this);
		case TYPE_END: return new EndRecord(this);
		}
		return null;
	}

	@Override
	protected String getName() {
		return "SXCSXMgs_";
	}
}
