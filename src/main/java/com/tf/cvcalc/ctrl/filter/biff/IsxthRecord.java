/*
 * Reads one field index as a two-byte value, skips two reserved bytes, and reports the index with
 * the owning collection's description.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the record providing the field index of PivotTable.
 */
public class IsxthRecord extends BiffRecord {

	private int isxth;

	IsxthRecord(PivotAddl pivotAddl) {
		super(pivotAddl);
	}
	
	@Override
	public void read(RecordStream stream) {
		// RuleCollection creates this reader for type code 0, in place of the IdRecord that the
		// other collections use for that code.
		isxth = stream.readShort();
		stream.skip(2);
	}
	
	@Override
	public String getRecordName() {
		return "SXDISXTH";
	}
	
	@Override
	public String toString() {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("description", parent.getDescription());
		result.put("isxth", isxth);
		
		return MapFormatter.format(result);
	}

}
