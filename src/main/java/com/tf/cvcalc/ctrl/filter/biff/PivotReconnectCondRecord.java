/*
 * Reads one 32-bit value followed by two unused bytes, and reports it with the parent's
 * description.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import java.util.LinkedHashMap;
import java.util.Map;

import com.tf.cvcalc.base.util.MapFormatter;

public class PivotReconnectCondRecord extends BiffRecord {

	/**
	 * Constructor
	 * 
	 * @param addl
	 */
	PivotReconnectCondRecord(PivotAddl addl) {
		super(addl);
	}

	@Override
	public String getRecordName() {
		return "SXDReconnCond";
	}
	
	private int recDBQuery;
	
	@Override
	public void read(RecordStream stream) {
		recDBQuery = stream.readInt();
		// The two bytes after the value are skipped so the stream ends after this record.
		stream.skip(2);
	}
	
	@Override
	public String toString() {
		Map map = new LinkedHashMap();
		
		map.put("description", parent.getDescription());
		
		map.put("recDBQuery", recDBQuery);
		
		return MapFormatter.format(map);
	}
}
