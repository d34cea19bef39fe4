/*
 * Reads one 32-bit value, then skips two bytes, and reports the value with the parent's
 * description in toString.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import java.util.LinkedHashMap;
import java.util.Map;

import com.tf.cvcalc.base.util.MapFormatter;

public class PivotFieldPropertyRecord extends BiffRecord {

	/**
	 * Constructor
	 * 
	 * @param addl
	 */
	PivotFieldPropertyRecord(PivotAddl addl) {
		super(addl);
	}

	@Override
	public String getRecordName() {
		return "SXDProperty";
	}
	
	private int ihdb;
	
	@Override
	public void read(RecordStream stream) {
		ihdb = stream.readInt();
		// The two bytes after the value are not used.
		stream.skip(2);
	}
	
	@Override
	public String toString() {
		Map map = new LinkedHashMap();
		
		map.put("description", parent.getDescription());
		
		map.put("ihdb", ihdb);
		
		return MapFormatter.format(map);
	}
}
