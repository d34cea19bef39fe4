/*
 * Reads two cache refresh flags from the low bits of a two-byte flag word, skips two reserved
 * bytes, and reports both flags with the owner's description.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the record providing the cache invalidation flags of PivotTable.
 */
public class InvRefreshRecord extends BiffRecord {

	private boolean enableRefresh;
	private boolean invalid;

	InvRefreshRecord(PivotAddl pivotAddl) {
		super(pivotAddl);
	}
	
	@Override
	public void read(RecordStream stream) {
		int flags = stream.readShort();
		// Bit 0 sets enableRefresh and bit 1 sets invalid, so a word of 0x0002 yields false and
		// true.
		enableRefresh = ((flags & 0x01) >> 0) == 1;
		invalid = ((flags & 0x02) >> 1) == 1;
		stream.skip(2);
	}
	
	@Override
	public String getRecordName() {
		return "SXDInvRefreshReal";
	}
	
	@Override
	public String toString() {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("description", parent.getDescription());
		result.put("enableRefresh", enableRefresh);
		result.put("invalid", invalid);
		
		return MapFormatter.format(result);
	}

}
