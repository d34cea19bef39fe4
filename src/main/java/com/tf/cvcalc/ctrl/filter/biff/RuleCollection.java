/*
 * Maps record type codes of a rule collection to readers: 0 gives an IsxthRecord, 19 (the same
 * value as TYPE_RULE, 0x13) gives a PivotRuleRecord, -1 gives an EndRecord, and other codes give
 * null.
 */
package com.tf.cvcalc.ctrl.filter.biff;

/**
 * Collection of the SXCSXrule records.
 */
public class RuleCollection extends PivotAddl implements CollectionMarker {
	
	private static final short TYPE_RULE_RECORD = 19;
	
	@Override
	protected BiffRecord createRecord(short type) {
		switch(type) {
		case TYPE_ID: return new IsxthRecord(this);
		case TYPE_RULE_RECORD: return new PivotRuleRecord(this);
		case TYPE_END: return new EndRecord(this);
		}
		return null;
	}

	@Override
	protected String getName() {
		return "SXCSXrule_";
	}
}
