/*
 * Reads one 32-bit count followed by two unused bytes, and reports it with the parent's
 * description.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import java.util.LinkedHashMap;
import java.util.Map;

import com.tf.cvcalc.base.util.MapFormatter;

public class PivotItemMpropMapCountRecord extends BiffRecord {

	/**
	 * Constructor
	 * 
	 * @param addl
	 */
	PivotItemMpropMapCountRecord(PivotAddl addl) {
		super(addl);
	}

	@Override
	public String getRecordName() {
		return "SXDItmMpropMapCount";
	}
	
	private int memProps;
	
	@Override
	public void read(RecordStream stream) {
		memProps = stream.readInt();
		// The two trailing bytes are skipped so the stream ends after this record.
		stream.skip(2);
	}
	
	@Override
	public String toString() {
		Map map = new LinkedHashMap();
		
		map.put("description", parent.getDescription());
		
		map.put("memProps", memProps);
		
		return MapFormatter.format(map);
	}
}
