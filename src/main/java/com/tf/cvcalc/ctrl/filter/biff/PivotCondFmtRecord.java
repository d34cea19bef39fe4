/*
 * Reads four 32-bit fields after six skipped bytes and lists them, after the parent's description,
 * through MapFormatter in toString.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import java.util.LinkedHashMap;
import java.util.Map;

import com.tf.cvcalc.base.util.MapFormatter;

public class PivotCondFmtRecord extends BiffRecord {

	/**
	 * Constructor
	 * 
	 * @param addl
	 */
	PivotCondFmtRecord(PivotAddl addl) {
		super(addl);
	}

	@Override
	public String getRecordName() {
		return "_SXDSXCondFmt";
		
	}
	
	private int sxcondfmtScope;
	private int sxcondfmtType;
	private int priority;
	private int ruleCount;
	
	@Override
	public void read(RecordStream stream) {
		
		// The first six bytes are not used.
		stream.skip(6);
		
		sxcondfmtScope = stream.readInt();
		sxcondfmtType = stream.readInt();
		priority = stream.readInt();
		ruleCount = stream.readInt();
	}
	
	@Override
	public String toString() {
		// LinkedHashMap keeps the entries in insertion order, so the description comes first and
		// the fields follow in read order.
		Map map = new LinkedHashMap();
		
		map.put("description", parent.getDescription());
		
		map.put("sxcondfmtScope", sxcondfmtScope);
		map.put("sxcondfmtType", sxcondfmtType);
		map.put("ipriority", priority);
		map.put("csxrule", ruleCount);
		
		return MapFormatter.format(map);
	}

}
