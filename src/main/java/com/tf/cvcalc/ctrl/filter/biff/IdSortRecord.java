/*
 * Reads the ascending-sort flag of a pivot record from bit 0 of a two-byte flag word and skips the
 * two reserved bytes after it.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the record providing the ID sort flag of PivotTable.
 */
public class IdSortRecord extends BiffRecord {

	private boolean isAscendSort;

	IdSortRecord(PivotAddl pivotAddl) {
		super(pivotAddl);
	}
	
	@Override
	public void read(RecordStream stream) {
		int flags = stream.readShort();
		// Only bit 0 counts, so a flag word of 0x0003 still gives true and 0x0002 gives false.
		isAscendSort = (flags & 0x01) == 1;
		stream.skip(2);
	}
	
	@Override
	public String getRecordName() {
		return "SXDId";
	}
	
	@Override
	public String toString() {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("description", parent.getDescription());
		result.put("isAscendSort", isAscendSort);
		
		return MapFormatter.format(result);
	}

}
