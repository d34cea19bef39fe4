/*
 * Reads one filter-member record: a signed index, two reserved bytes, an item count and a
 * length-prefixed string of member names. toString reports them under their record field names.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the record providing the filter member 12 info of PivotTable.
 */
public class FilterMember12Record extends BiffRecord {

	private int isxtl;
	private int itemCount;
	private String members;

	FilterMember12Record(PivotAddl pivotAddl) {
		super(pivotAddl);
	}
	
	@Override
	public void read(RecordStream stream) {
		isxtl = stream.readShort();
		stream.skip(2);			//reserved
		itemCount = stream.readUShort();
		
		// The string length comes from its own two-byte field just before the characters, so it is
		// read separately from the item count.
		int len = stream.readUShort();
		members = stream.readChars(len);
	}
	
	@Override
	public String getRecordName() {
		return "SXDFilterMember12";
	}
	
	@Override
	public String toString() {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("description", parent.getDescription());
		result.put("isxtl", isxtl);
		result.put("cItems", itemCount);
		result.put("rgStMembers", members);
		
		return MapFormatter.format(result);
	}
}
