/*
 * Reads a member record: a flag word whose bit 1 marks a group, two reserved bytes, and a unique
 * name preceded by its two-byte length.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the record providing the member flags of PivotTable.
 */
public class MemberRecord extends BiffRecord {

	private boolean isGroup;
	private String uniqueName;

	MemberRecord(PivotAddl pivotAddl) {
		super(pivotAddl);
	}
	
	@Override
	public void read(RecordStream stream) {
		int flags = stream.readShort();
		// The flag is masked and then shifted by one: 0x0002 or 0x0003 gives isGroup true, while
		// 0x0001 gives false.
		isGroup = ((flags & 0x02) >> 1) == 1;
		stream.skip(2);
		int cchName = stream.readUShort();
		uniqueName = stream.readChars(cchName);
	}
	
	@Override
	public String getRecordName() {
		return "SXDMember";
	}
	
	@Override
	public String toString() {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("description", parent.getDescription());
		result.put("isGroup", isGroup);
		result.put("Unique", uniqueName);
		
		return MapFormatter.format(result);
	}

}
