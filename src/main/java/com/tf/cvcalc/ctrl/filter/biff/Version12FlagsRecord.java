/*
 * Reads the version 12 pivot flags: five booleans from bits 1 to 5 of a two-byte flag word,
 * followed by two reserved bytes. Bit 0 and the bits above 5 are not kept.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the record providing the version 12 flags of PivotTable.
 */
public class Version12FlagsRecord extends BiffRecord {

	private boolean isHiddenLvl;
	private boolean isUseMemPropCaption;
	private boolean isCompact;
	private boolean isNotAutoSortDft;
	private boolean isFilterInclusive;

	Version12FlagsRecord(PivotAddl pivotAddl) {
		super(pivotAddl);
	}
	
	@Override
	public void read(RecordStream stream) {
		int flags = stream.readShort();
		// Each flag masks one bit and shifts it down to compare with 1. A word of 0x0028 sets only
		// isCompact (bit 3) and isFilterInclusive (bit 5).
		isHiddenLvl = ((flags & 0x02) >> 1) == 1;
		isUseMemPropCaption = ((flags & 0x04) >> 2) == 1;
		isCompact = ((flags & 0x08) >> 3) == 1;
		isNotAutoSortDft = ((flags & 0x10) >> 4) == 1;
		isFilterInclusive = ((flags & 0x20) >> 5) == 1;
		stream.skip(2);
	}
	
	@Override
	public String getRecordName() {
		return "SXDVer12Info";
	}
	
	@Override
	public String toString() {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("description", parent.getDescription());
		result.put("isHiddenLvl", isHiddenLvl);
		result.put("isUseMemPropCaption", isUseMemPropCaption);
		result.put("isCompact", isCompact);
		result.put("isNotAutoSortDft", isNotAutoSortDft);
		result.put("isFilterInclusive", isFilterInclusive);
		
		return MapFormatter.format(result);
	}

}
