/*
 * Maps record type codes of a pivot view collection to readers, mixing CollectionMarker constants
 * with local codes. Code 0 gives an IdStringRecord, -1 gives an EndRecord, and any code not listed
 * gives null.
 */
package com.tf.cvcalc.ctrl.filter.biff;

/**
 * A collection associated with view information. 
 */
public class ViewCollection extends PivotAddl implements CollectionMarker {
	/**
	 * These are local type codes; 3 has the same value as TYPE_CALC_MEMBER. Each one must stay
	 * distinct from the other case labels in the switch, including TYPE_VIEW_12 (25).
	 */
	private static final short TYPE_CALC_MEMBER_RECORD = 3;
	private static final short TYPE_CALC_MEMBER_STRING = 10;
	private static final short TYPE_TABLE_STYLE = 30;
	private static final short TYPE_COMPACT_ROW_HEADER = 33;
	private static final short TYPE_COMPACT_COL_HEADER = 34;
	private static final short TYPE_ITEM_IVMB = 38;
	
	@Override
	protected BiffRecord createRecord(short type) {
		switch(type) {
		case TYPE_ID: return new IdStringRecord(this);
		case TYPE_HIERARCHY: return new HierarchyRecord(this);
		case TYPE_VERSION10: return new Version10InfoRecord(this);
		case TYPE_CALC_MEMBER_RECORD: return new CalcMemberRecord(this);
		// NamedStringRecord serves three codes, which differ only by the record name passed in.
		case TYPE_CALC_MEMBER_STRING: return new NamedStringRecord(this, "SXDCalcMemString");
		case TYPE_VIEW_12: return new Ver12InfoRecord(this);
		case TYPE_TABLE_STYLE: return new TableStyleClientRecord(this);
		case TYPE_COMPACT_ROW_HEADER: return new NamedStringRecord(this, "SXDCompactRowHdr");
		case TYPE_COMPACT_COL_HEADER: return new NamedStringRecord(this, "SXDCompactColHdr");
		case TYPE_ITEM_IVMB: return new PivotItemIvmbRecord(this);
		case TYPE_END: return new EndRecord(this);
		}
		return null;
	}

	@Override
	protected String getName() {
		return "SXCView_";
	}
}
