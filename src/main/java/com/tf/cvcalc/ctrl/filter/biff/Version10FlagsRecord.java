/*
 * Reads a version 10 flag word, keeping only bit 0 as isHideDD, skips two reserved bytes, and
 * reports the flag with the owner's description.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the record providing the version 10 flags of PivotTable.
 */
public class Version10FlagsRecord extends BiffRecord {

	private boolean isHideDD;

	Version10FlagsRecord(PivotAddl pivotAddl) {
		super(pivotAddl);
	}
	
	@Override
	public void read(RecordStream stream) {
		int flags = stream.readShort();
		// A flag word of 0x0001 or 0x0003 gives true, while 0x0002 gives false because bit 1 is
		// not read.
		isHideDD = (flags & 0x01) == 1;
		stream.skip(2);
	}
	
	@Override
	public String getRecordName() {
		return "SXDVer10Info";
	}
	
	@Override
	public String toString() {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("description", parent.getDescription());
		result.put("isHideDD", isHideDD);
		
		return MapFormatter.format(result);
	}

}
