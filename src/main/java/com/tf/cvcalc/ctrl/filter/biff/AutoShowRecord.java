/*
 * Reads one auto-show item count for its owning pivot collection and reports it, with the
 * collection description, through toString.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the record providing the auto shown flag of PivotTable.
 */
public class AutoShowRecord extends BiffRecord {

	private int citmAutoShow;

	AutoShowRecord(PivotAddl pivotAddl) {
		super(pivotAddl);
	}
	
	@Override
	public void read(RecordStream stream) {
		// The count is a two-byte value followed by two reserved bytes, which are skipped so the
		// stream ends past the whole field.
		citmAutoShow = stream.readShort();
		stream.skip(2);
	}
	
	@Override
	public String getRecordName() {
		return "SXDAutoShow";
	}
	
	@Override
	public String toString() {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("description", parent.getDescription());
		result.put("citmAutoShow", citmAutoShow);
		
		return MapFormatter.format(result);
	}

}
