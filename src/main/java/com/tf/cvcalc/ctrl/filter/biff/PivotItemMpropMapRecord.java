/*
 * Skips six bytes, then reads 32-bit values up to the end of the record into a list, which
 * toString reports one entry per index.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.tf.cvcalc.base.util.MapFormatter;

public class PivotItemMpropMapRecord extends BiffRecord {

	/**
	 * Constructor
	 * 
	 * @param addl
	 */
	PivotItemMpropMapRecord(PivotAddl addl) {
		super(addl);
	}
	
	@Override
	public void read(RecordStream stream) {
		stream.skip(6);
		
		// A new list is made on each read, so a second read replaces the earlier values.
		mpropMap = new ArrayList();
		// Positions count the 4-byte record header, hence the +4. Example: a record length of 14
		// gives the end position 18, so after the skip (6 bytes plus the 4-byte header, position
		// 10) two ints are read.
		while (stream.getPosition() < stream.getRecordLength() + 4) {
			mpropMap.add(Integer.valueOf(stream.readInt()));
		}
	}
	
	@Override
	public String getRecordName() {
		return "SXDItmMpropMap";
	}
	
	private List mpropMap;
	
	@Override
	public String toString() {
		Map map = new LinkedHashMap();
		
		map.put("description", parent.getDescription());
		
		// Before read the list is null, and only the description is reported.
		if (mpropMap != null) {
			for (int i = 0; i < mpropMap.size(); i++) {
				map.put("index " + i, mpropMap.get(i));
			}
		}
		
		return MapFormatter.format(map);
	}
}
