/*
 * Reads the invalidating version number of a pivot record as one unsigned byte, then skips a
 * reserved byte and two two-byte counts. Only the version is reported.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the record providing the version that invalidates the PivotTable.
 */
public class HierarchyRecord extends BiffRecord {

	private int version;

	HierarchyRecord(PivotAddl pivotAddl) {
		super(pivotAddl);
	}
	
	@Override
	public void read(RecordStream stream) {
		version = stream.readUByte();
		// These skips keep the stream aligned past the rest of the record, although none of the
		// skipped values are kept.
		stream.skip(1);//reserved1
		stream.skip(2);//count1
		stream.skip(2);//count2
	}
	
	@Override
	public String getRecordName() {
		return "SXDVerUpdInv";
	}
	
	@Override
	public String toString() {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("description", parent.getDescription());
		result.put("dwVersionInvalidates", version);
		
		return MapFormatter.format(result);
	}
	
}
