/*
 * Maps record type codes of a member-group collection to readers: 0 gives an IdStringRecord, 0x1F
 * gives a NamedStringRecord labelled SXDUserCaption, -1 gives an EndRecord, and other codes give
 * null.
 */
package com.tf.cvcalc.ctrl.filter.biff;

/**
 * Collection of the SXCSXMg records.
 */
public class MemberGroupCollection extends PivotAddl implements CollectionMarker {

	@Override
	protected BiffRecord createRecord(short type) {
		switch(type) {
		case TYPE_ID: return new IdStringRecord(this);
		case TYPE_CAPTION: return new NamedStringRecord(this, "SXDUserCaption");
		case TYPE_END: return new EndRecord(this);
		}
		return null;
	}

	@Override
	protected String getName() {
		return "SXCSXMg_";
	}
}
