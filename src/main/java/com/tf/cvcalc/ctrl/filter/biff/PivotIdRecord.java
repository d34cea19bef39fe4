/*
 * Skips six bytes and stores nothing, so toString reports only the parent's description.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import java.util.LinkedHashMap;
import java.util.Map;

import com.tf.cvcalc.base.util.MapFormatter;

public class PivotIdRecord extends BiffRecord {

	/**
	 * Constructor
	 * 
	 * @param addl
	 */
	PivotIdRecord(PivotAddl addl) {
		super(addl);
	}

	@Override
	public String getRecordName() {
		return "SXDId";
	}
	
	@Override
	public void read(RecordStream stream) {
		// Six bytes are consumed so the stream moves past this record.
		stream.skip(6);
	}

	@Override
	public String toString() {
		Map map = new LinkedHashMap();
		
		map.put("description", parent.getDescription());
		
		return MapFormatter.format(map);
	
	}

}
