/*
 * Reads a member-group record: a flag word, two reserved bytes, three strings each preceded by its
 * own two-byte length (unique name, caption, parent unique name), and a trailing group number. All
 * of them are reported through toString.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the record providing the group flags of PivotTable.
 */
public class GroupInfoRecord extends BiffRecord {

	private boolean hasNoParent;
	private String uniqueName;
	private String caption;
	private String parentUniqueName;
	private int groupNum;

	GroupInfoRecord(PivotAddl pivotAddl) {
		super(pivotAddl);
	}
	
	@Override
	public void read(RecordStream stream) {
		int flags = stream.readShort();
		// Bit 3 alone decides hasNoParent: flags 0x000A mask to 0x0008 and shift to 1, so it is
		// true, while 0x0007 gives false.
		hasNoParent = ((flags & 0x08) >> 3) == 1;
		stream.skip(2);
		// Each length is read right before its string, so the three length-and-string pairs must
		// stay in this order.
		int cchName = stream.readUShort();
		uniqueName = stream.readChars(cchName);
		int cchCaption = stream.readUShort();
		caption = stream.readChars(cchCaption);
		int cchParent = stream.readUShort();
		parentUniqueName = stream.readChars(cchParent);
		groupNum = stream.readShort();
	}
	
	@Override
	public String getRecordName() {
		return "SXDGrpInfo";
	}
	
	@Override
	public String toString() {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("description", parent.getDescription());
		result.put("hasNoParent", hasNoParent);
		result.put("uniqueName", uniqueName);
		result.put("caption", caption);
		result.put("parentUniqueName", parentUniqueName);
		result.put("groupNum", groupNum);
		
		return MapFormatter.format(result);
	}
}
