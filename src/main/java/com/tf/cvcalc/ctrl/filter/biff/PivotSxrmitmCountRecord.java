/*
 * Reads one 32-bit count followed by two unused bytes, and reports it as citm with the parent's
 * description.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import java.util.LinkedHashMap;
import java.util.Map;

import com.tf.cvcalc.base.util.MapFormatter;

public class PivotSxrmitmCountRecord extends BiffRecord {

	/**
	 * Constructor
	 * 
	 * @param addl
	 */
	PivotSxrmitmCountRecord(PivotAddl addl) {
		super(addl);
	}

	@Override
	public String getRecordName() {
		return "SXDSxrmitmCount";
		
	}
	
	private int citm;
	
	@Override
	public void read(RecordStream stream) {
		citm = stream.readInt();
		// The two trailing bytes are skipped so the stream ends after this record.
		stream.skip(2);
	}
	
	@Override
	public String toString() {
		Map map = new LinkedHashMap();
		
		map.put("description", parent.getDescription());
		
		map.put("citm", citm);
		
		return MapFormatter.format(map);
	}

}
