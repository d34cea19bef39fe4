/*
 * Reads one page-filter member record into a flag, an item count and a length-prefixed string of
 * page items, and reports them with the owner's description.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the record providing the filter member info of PivotTable.
 */
public class FilterMemberRecord extends BiffRecord {

	private boolean multiFiltHavePlex;
	private int itemCount;
	private String pageItems;

	FilterMemberRecord(PivotAddl pivotAddl) {
		super(pivotAddl);
	}
	
	@Override
	public void read(RecordStream stream) {
		// Only bit 1 of the flag word is kept. For example, 0x0003 masks to 0x0002 and shifts to
		// 1, which gives true; bit 0 and the higher bits are ignored.
		multiFiltHavePlex = ((stream.readShort() & 0x02) >> 1) == 1;
		stream.skip(2); //reserved
		itemCount = stream.readUShort();
		int len = stream.readUShort();
		pageItems = stream.readChars(len);
	}
	
	@Override
	public String getRecordName() {
		return "SXDFilterMember";
	}
	
	@Override
	public String toString() {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("description", parent.getDescription());
		result.put("multiFiltHavePlex", multiFiltHavePlex);
		result.put("cItems", itemCount);
		result.put("rgStPageItems", pageItems);
		
		return MapFormatter.format(result);
	}

}
